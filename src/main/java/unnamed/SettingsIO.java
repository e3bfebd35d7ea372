package unnamed;

import java.io.IOException;

/**
 * Dispatch settings import and export to appropriate tasks.
 */
final public class SettingsIO {
    /**
     * Read settings from file -> call SettingsImportTask
     * 
     * @param fileName
     */
    public static void importSettings(String fileName) throws IOException {
        // Mode 1 is always used.
        new SettingsImportTask(fileName, 1).execute();
    }

    /**
     * Write settings to file -> call SettingsExportTask
     * 
     * @param fileName
     */
    public static void exportSettings(final String fileName, int mode) throws IOException {
        // The mode argument is not used. Flags 3 always export both templates (2) and properties
        // (1).
        new SettingsExportTask(fileName, 3, 3).execute();
    }

    static String getTemplateMarker() {
        return templateMarker;
    }

    static String getPropertiesMarker() {
        return propertiesMarker;
    }

    /**
     * The markers must match whole lines exactly, since the importer compares with equals.
     */
    private static String propertiesMarker = "---properties---";

    private static String templateMarker = "---nms-tpl---";
}
