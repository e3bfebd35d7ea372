/*
 * Turns an encrypted license into fields on top of LicenseRequest and back. The constructor undoes
 * the inherited crypt, passes the result through one RSA block with the static modulus and
 * exponent, then parses it with readFromStream, which reads the parent fields, contentId and a
 * 20-byte checksum in the same order writeTo emits them. deriveKey binds that checksum to the
 * device, isValid checks the parent fields against device data, and toEncryptedBytes pads and
 * encrypts for storage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Decrypted license data.
 */
public final class LicenseData extends LicenseRequest
{
	/**
	 * Holds 20 bytes, read right after contentId; deriveKey relies on this length.
	 */
	private byte checksum[] = new byte[20];

	/* format
	 *  if contentId.startsWith("#00#") then 4 bytes time-start and
	 *  4 bytes time-end follow, in unix seconds
	 */
	public String contentId = "";

	/** minimum size of the plain data before encryption */
	private static int minLength = 128;

	/** modulus for RSA */
	private static BigInteger modulus = new BigInteger(
			"00AA4A87C01AD0D378DDBA2797E2B8816ABCDB5AB1D94EBACC90EB90DA4C" +
			"0343495294CB80C86620CC44E25A3DF37D78A4F1914C2E6345E4EE2590DD" +
			"3DD77873CF61D56C75E8053F061833D939587B7E2258E2BD170E6284D4CF" +
			"FE0A893940BECE6AF1CA84CCF806D263658F8A38FF9797C4C1FDA5216F33" +
			"D4158B28B6FCA6140B", 16);
			
	/** RSA exponent */
	private static BigInteger exponent = new BigInteger("71AEFF11", 16);

	/**
	 * Always returns a new 20-byte array and reads only the first 20 bytes of each input, so both
	 * inputs need at least 20.
	 */
	private static byte[] xorBytes(byte[] a, byte[] b)
	{
		byte[] result = new byte[20];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}

	public LicenseData(byte[] encrypted)
	{
		byte[] decrypted = crypt(false, encrypted, 0, encrypted.length);
		decrypted = rsaCrypt(decrypted, 0, decrypted.length);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(decrypted);
		readFromStream(byteStream);
	}

	public final long getValidFrom()
	{
		// The start time is the little-endian int in the four chars after the prefix, in seconds.
		// Multiplying by 1000L widens it to long milliseconds, so 0x10,0,0,0 gives 16000. Without
		// the prefix the result is 0.
		if (contentId.startsWith("#00#"))
			return parseWord(contentId, "#00#".length()) * 1000L;
		return 0L;
	}

	public final long getValidUntil()
	{
		// The end time comes from the next four chars and is converted the same way.
		if (contentId.startsWith("#00#"))
			return parseWord(contentId, "#00#".length()+4) * 1000L;
		return 0L;
	}

	protected final void readFromStream(InputStream stream)
	{
		try {
			super.readFromStream(stream);
			DataInputStream reader = toDataInput(stream);
			// Must come after the parent fields and before the checksum, matching writeTo.
			contentId = reader.readUTF();
			reader.read(checksum);
		} catch (Throwable err) {
			throw sneakyThrow(err);
		}
	}

	public final void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		DataOutputStream writer = toDataOutput(out);
		
		String id = this.contentId;
		int len = id.length();
		// Ids longer than 26 chars are cut, so reading back gives only the first 26. That still
		// keeps a "#00#" prefix and both 4-char time words.
		if( len > 26 ) {
			id = id.substring(0, 26);
		}
		writer.writeUTF(id);
		writer.write(checksum);
	}

	public final byte[] deriveKey()
	{
		byte[] checksum = this.checksum;

		// Five copies of timestamp give 20 little-endian bytes, one for each checksum byte.
		byte[] timeBytes = toByteArray(new int[] { timestamp, timestamp, timestamp, timestamp, timestamp });

		checksum = xorBytes(checksum, timeBytes);
		String patchInfo = DeviceInfoWriter.readPatchInfo();
		// A null or blank patch info becomes "xxxxx", the same value isValid accepts as any
		// product.
		if (patchInfo == null || patchInfo.trim().length() == 0)
		{
			patchInfo = "xxxxx";
		}
		String spread = patchInfo;
		// Text shorter than 20 chars is repeated, for example "xxxxx" four times. Longer text is
		// used only up to its first 20 chars, each cast to its low byte.
		if (spread.length() < checksum.length)
		{
			StringBuffer buffer = new StringBuffer();
			int len = spread.length();
			for (int i = 0; i < checksum.length; i++)
			{
				buffer.append(spread.charAt(i % len));
			}
			spread = buffer.toString();
		}
		byte[] bytes = new byte[checksum.length];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) spread.charAt(i);
		}
		checksum = xorBytes(checksum, bytes);
		
		byte[] key = ScrambleHelper.getKey();
		checksum = xorBytes(checksum, key);

		return checksum;
	}

	public final boolean isValid()
	{
		// check groupId
		if (groupId != 0 && groupId != DeviceInfoWriter.getDeviceId()) {
			// License is not valid
			return false;
		}

		// check deviceId
		byte[] key = ScrambleHelper.getKey();
		// The device check passes only when the key and deviceId have equal length and equal
		// bytes.
		boolean sameDevice;
		if (key.length == deviceId.length) {
			sameDevice = true;
			for (int i = 0; i < key.length; i++) {
				if (key[i] != deviceId[i]) {
					sameDevice = false;
					break;
				}
			}
		} else {
			sameDevice = false;
		}
		if (!sameDevice)
		{
			// License is not valid
			return false;
		}

		// check product and patchinfo
		if (product.equals("xxxxx"))
			return true;
		if (DeviceInfoWriter.readPatchInfo().equals(product))
			return true;

		// License is not valid
		return false;
	}

	public final byte[] toEncryptedBytes() throws IOException
	{
		byte[] plain = toBytes();
		// Data under 128 bytes is zero-padded to 128; longer data is kept as it is.
		if( plain.length < minLength ) {
			byte[] plain2 = new byte[minLength];
			for (int i = 0; i < plain.length; i++) {
				plain2[i] = plain[i];
			}
			plain = plain2;
		}
		
		byte[] copy = copyKey(plain);
		byte[] encrypted = crypt(true, copy, 0, copy.length);
		return encrypted;
	}

	private static byte[] copyKey(byte[] bytes)
	{
		return bytes;
	}

	private static byte[] rsaCrypt(byte[] b, int start, int len)
	{
		try
		{
			// Builds a fresh engine on each call; any failure is rethrown unchecked.
			RsaKeyParams keyParams = new RsaKeyParams(false, modulus, exponent);
			RsaEngine crypt = new RsaEngine();
			crypt.init(true, keyParams);
			b = crypt.processBlock(b, 0, len);
		} catch (Exception e)
		{
			throw sneakyThrow(e);
		}
		return b;
	}

	public static byte[] toByteArray(int[] value)
	{
		byte[] bytes = new byte[value.length << 2];
		for (int ix = 0; ix < bytes.length; ix++)
		{
			bytes[ix] = 0;
		}

		for (int i = 0; i < value.length; i++)
		{
			// Packs each int little-endian, so 0x11223344 becomes 44 33 22 11. Xor into a zeroed
			// array acts as plain assignment.
			bytes[i << 2] ^= (byte) (value[i]);
			bytes[(i << 2) + 1] ^= (byte) (value[i] >>> 8);
			bytes[(i << 2) + 2] ^= (byte) (value[i] >>> 16);
			bytes[(i << 2) + 3] ^= (byte) (value[i] >> 24);
		}
		return bytes;
	}

	/** reads 4 chars at offset as a little-endian int */
	private static int parseWord(String s, int offset)
	{
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) s.charAt(offset + i);
		}
		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			// The bytes occupy separate bit ranges, so xor works as or: 0x01,0x02,0,0 gives 0x0201
			// = 513.
			value ^= (bytes[i] & 0xff) << i * 8;
		}
		return value;
	}

	/** rethrows a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
