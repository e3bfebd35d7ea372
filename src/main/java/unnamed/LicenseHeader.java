/*
 * Holds a license's key, checksum, count and validity window, either copied from a LicenseData or
 * read from an encoded block. The byte constructor skips a 20-byte prefix and decrypts the rest
 * with LicenseData.crypt. It then reads the fields in order: 20 key bytes, 20 checksum bytes, an
 * int, and two optional longs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class LicenseHeader {
  public int count;
  public long issued;
  public long expires;
  public byte[] checksum;
  public byte[] key;

  public LicenseHeader(final LicenseData data) {
    this.key = data.nonce;
    this.checksum = data.deriveKey();
    this.count = data.flags;
    this.issued = data.getValidFrom();
    this.expires = data.getValidUntil();
  }

  public LicenseHeader(final byte[] encoded) {
    try {
      final int length = encoded.length - 20;
      ScrambleHelper.getDeviceKey();
      final byte[] decoded = LicenseData.crypt(false, encoded, 20, length);
      final DataInputStream in = LicenseData.toDataInput(new ByteArrayInputStream(decoded));
      this.key = new byte[20];
      this.checksum = new byte[20];
      in.read(this.key);
      in.read(this.checksum);
      this.count = in.readInt();

      // A block may end after the count; issued and expires then stay 0.
      try {
        this.issued = in.readLong();
        this.expires = in.readLong();
      } catch (Exception e) {
        // the validity dates are optional
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
