/*
 * Reads a settings file line by line and switches sections at the template and properties markers
 * that SettingsExportTask writes. Lines in the template section become saved NmsMessage objects.
 * Lines in the properties section update PropertyManager only when the value differs and the
 * property type has non-zero flags. Lines before any marker are ignored.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Import templates and properties from a settings file into the app.
 */
final class SettingsImportTask extends FileTask {

    SettingsImportTask(String fileName, int mode) {
        super(fileName, 1);
    }

    protected final void transfer(InputStream in, OutputStream out) {
        try {
            Exception saveError = null;
            LineReader reader;
            String line;
            int section = 0;
            reader = new LineReader(in);

            while ((line = reader.readLine()) != null) {
                if (line.equals(SettingsIO.getTemplateMarker())) {
                    section = 2;
                    // Reaching the template marker calls deleteAll with 256 before the file's
                    // templates are saved.
                    NmsMessage.deleteAll(256);
                } else if (line.equals(SettingsIO.getPropertiesMarker())) {
                    section = 1;
                } else if (section == 2) {
                    NmsMessage ls_tst = new NmsMessage(line);
                    try {
                        ls_tst.save();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Only the first save failure is kept. The loop goes on, so properties
                        // later in the file are still applied.
                        if (saveError == null) saveError = ex;
                    }
                } else {
                    String[] parts;
                    // A property line that does not split into exactly two parts is skipped.
                    if (section == 1
                            && (parts = PathUtil.split(line, '=', 2)) != null
                            && parts.length == 2) {
                        String t1 = PropertyManager.getInstance().getProperty(
                                parts[0]);
                        // An unchanged value is not set again; for example, "a=1" with a current
                        // value of "1" does nothing. An unknown property or one whose type flags
                        // are 0 is never set.
                        if (t1 == null || !t1.equals(parts[1])) {
                            PropertyInfo pt;
                            if ((pt = PropertyManager.getInstance()
                                    .getPropertyType(parts[0])) != null
                                    && pt.flags != 0) PropertyManager
                                    .getInstance().setProperty(parts[0], parts[1]);
                        }
                    }
                }
            }
            // A template that could not be saved fails the import once the rest is read.
            if (saveError != null) throw saveError;
        } catch (Throwable t) {
            // Rethrows the kept save error or any read failure unchanged, without declaring it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
