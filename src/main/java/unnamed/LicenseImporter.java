/*
 * File task that imports a license. It reads the first line, decodes it as hex and hands the bytes
 * to the license store. A null result from storeLicense is logged as an invalid license, and
 * exceptions are logged, not thrown.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

final class LicenseImporter extends FileTask {
  LicenseImporter(final LicenseManager manager, final String name, final int mode, final LicenseManager store) {
    super(name, 1);
    this.licenseStore = store;
  }

  protected final void transfer(final InputStream in, final OutputStream out) {
    try {
      final LineReader reader = new LineReader(in);
      final String line = reader.readLine();
      final byte[] data = PathUtil.fromHex(line);
      reader.close();
      if (this.licenseStore.storeLicense(data) != null) {
        return;
      }
      Log.logError((new StringBuffer()).append("Keine gültige Lizenz! \"").append(line).append("\"").toString());
    } catch (Exception e) {
      Log.logException("Fehler beim Lizenz Importieren!", e);
    }

  }

  private final LicenseManager licenseStore;
}
