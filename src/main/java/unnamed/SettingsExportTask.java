/*
 * Writes settings to the file that FileTask opens. Priority templates follow the template marker,
 * and each property with a non-null value follows the properties marker. SettingsImportTask reads
 * these lines back.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

final class SettingsExportTask extends FileTask {
    private final int flags2;

    SettingsExportTask(String string, int write, int write2) {
        super(string, 3);
        this.flags2 = write2;
    }

    protected final void transfer(InputStream in, OutputStream out) {
        PrintStream ps = new PrintStream(out);

        // Bit value 2 of flags2 selects templates and bit value 1 selects properties. SettingsIO
        // passes 3, so both sections are written.
        if ((flags2 & 2) > 0) {
            ps.println(SettingsIO.getTemplateMarker());
            NmsMessage[] all = NmsMessage.loadAll();
            for (int i = 0; i < all.length; i++) {
                if (all[i].isPriority())
                    ps.println(all[i].serialize(true, false));
            }
        }

        Enumeration en;
        if ((flags2 & 1) > 0
                && (en = PropertyManager.getInstance().listProperties(
                        0xFFFFFF)) != null) {
            String key, val;
            ps.println(SettingsIO.getPropertiesMarker());
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                if ((val = PropertyManager.getInstance().getProperty(key)) == null)
                    continue;
                ps.println(key + "=" + val);
            }
        }
        // PrintStream hides I/O errors, so a single check at the end turns any failed write into a
        // failed task.
        if (ps.checkError())
            throw new RuntimeException("Settings export could not be written");
    }
}
