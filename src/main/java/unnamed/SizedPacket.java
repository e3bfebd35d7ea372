/*
 * A kind-tagged payload capped at 256 bytes. It is built either from parts or parsed from a short
 * kind, a short length and that many bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SizedPacket {
  public short kind;
  public short length;
  public byte[] payload;

  public SizedPacket(final short kind, final byte[] payload) {
    try {
      this.kind = kind;
      this.length = (short)payload.length;
      this.payload = payload;
      // The 256-byte cap is checked after the fields are set; a payload that is too long throws.
      if (this.length > 256) {
        throw new Exception((new StringBuffer()).append("Too much data found! datalen: ").append(this.length).append(" max: ").append(256).toString());
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public SizedPacket(final byte[] encoded) {
	  try {
		  final DataInputStream in = BtKeyUtil.asDataInput(new ByteArrayInputStream(encoded));
		  this.kind = in.readShort();
		  this.length = in.readShort();
		  if (this.length > 256) {
			  throw new Exception((new StringBuffer()).append("Too much data found! datalen: ").append(this.length).append(" max: ").append(256).toString());
		  }

		  this.payload = new byte[this.length];
		  int read;
		  // A single read may return fewer bytes than asked, which also fails here. For example,
		  // length 10 with only 6 bytes left reports actual 6.
		  if ((read = in.read(this.payload)) != this.length) {
			  throw new Exception((new StringBuffer()).append("Not enough bytes read actual: ").append(read).append(" expected: ").append(this.length).toString());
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
