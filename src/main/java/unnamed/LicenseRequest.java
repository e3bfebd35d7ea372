/*
 * Binary license request record that can be built from the device or read back from a stream.
 * writeTo and readFromStream use the same field order: short protocol version, int timestamp, type
 * byte, language byte, int groupId, UTF product, then deviceId, nonce and signature as raw bytes,
 * and an int of flags. toEncryptedBytes serializes the record and then applies Sha1Cipher's
 * keystream in place.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class LicenseRequest extends PluginBase {
  private int protocolVersion;
  public int timestamp;
  private byte type;
  private byte language;
  public int groupId;
  public String product;
  public byte[] deviceId;
  public byte[] nonce;
  private byte[] signature;
  public int flags;

  public LicenseRequest(final byte[] nonce, final byte[] signature, final int flags) {
    // Product comes from DeviceInfoWriter.readPatchInfo, deviceId from ScrambleHelper.getDeviceKey
    // and groupId from DeviceInfoWriter.getDeviceId.
    this(nonce, signature, flags, DeviceInfoWriter.readPatchInfo(), ScrambleHelper.getDeviceKey(), DeviceInfoWriter.getDeviceId());
  }

  private LicenseRequest(final byte[] nonce, final byte[] signature, final int flags, final String product, final byte[] deviceId, final int groupId) {
    this.protocolVersion = 30001;
    this.timestamp = 0;
    this.type = 0;
    this.language = 0;
    this.groupId = 0;
    this.product = "";
    this.deviceId = null;
    this.nonce = null;
    this.signature = null;
    this.flags = 0;
    // Seconds since the epoch, cast to int.
    this.timestamp = (int)(((new Date()).getTime() / 1000L));
    this.groupId = groupId;
    // The language name is fixed, so language is always 1 here.
    String languageName = "German".toLowerCase();
    if (languageName.equals("german")) {
      this.language = 1;
    }

    this.nonce = nonce;
    this.signature = signature;
    this.flags = flags;
    this.product = product;
    this.deviceId = deviceId;
  }

  protected LicenseRequest() {
    this.protocolVersion = 30001;
    this.timestamp = 0;
    this.type = 0;
    this.language = 0;
    this.groupId = 0;
    this.product = "";
    this.deviceId = null;
    this.nonce = null;
    this.signature = null;
    this.flags = 0;
  }

  protected void readFromStream(final InputStream stream) {
    try {
      try {
        final DataInputStream in = toDataInput(stream);
        // readShort sign-extends, so a version above 32767 would read back negative; 30001 fits.
        this.protocolVersion = in.readShort();
        this.timestamp = in.readInt();
        this.type = in.readByte();
        this.language = in.readByte();
        this.groupId = in.readInt();
        this.deviceId = new byte[20];
        this.nonce = new byte[20];
        this.signature = new byte[20];
        // The product string is read before the three 20-byte arrays, matching writeTo.
        this.product = in.readUTF();
        in.read(this.deviceId);
        in.read(this.nonce);
        in.read(this.signature);
        this.flags = in.readInt();
      } catch (Exception e) {
        // Any read failure, such as a stream that is too short, is rethrown with a
        // LicenseRequest.fromStream prefix.
        throw new Exception((new StringBuffer()).append("LicenseRequest.fromStream ").append(e).toString());
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public void writeTo(final OutputStream stream) throws IOException {
    final DataOutputStream out;
    (out = toDataOutput(stream)).writeShort(this.protocolVersion);
    out.writeInt(this.timestamp);
    out.writeByte(this.type);
    out.writeByte(this.language);
    out.writeInt(this.groupId);
    out.writeUTF(this.product);
    // The arrays are written as they are, so writeTo needs non-null deviceId, nonce and signature.
    // The reader expects each of them to be 20 bytes.
    out.write(this.deviceId);
    out.write(this.nonce);
    out.write(this.signature);
    out.writeInt(this.flags);
  }

  public byte[] toEncryptedBytes() throws IOException {
    byte[] data = this.toBytes();
    // crypt works in place on the serialized array and returns that same array.
    data = crypt(true, data, 0, data.length);
    return data;
  }

  public final byte[] toBytes() throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    this.writeTo(out);
    return out.toByteArray();
  }

  public static byte[] crypt(final boolean encrypt, final byte[] data, final int offset, final int length) {
    final byte[] key;
    key = ScrambleHelper.transformKey(new byte[20]);
    // A fresh cipher is set up on each call, so crypt keeps no state between calls.
    final Sha1Cipher cipher;
    (cipher = new Sha1Cipher()).setKey(key, 0);
    // the keystream is symmetric, so both directions apply it the same way
    if (encrypt) {
      cipher.applyKeystream(data, offset, length);
    } else {
      cipher.applyKeystream(data, offset, length);
    }

    return data;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
