/*
 * License record carried as an encrypted blob. The constructor first transforms the bytes with
 * crypt(false, ...), then applies the static RSA modulus and exponent, then parses the superclass
 * fields, a UTF name and a 20-byte hash. verify compares the parsed ids with local values, and
 * deriveKey mixes the hash with the timestamp, the patch text key and the device key.
 * encryptedBytes goes the other way: it serializes the record, pads it to blockSize and runs
 * crypt(true, ...).
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public final class SecureRecord extends LicenseRequest {
    private byte[] hash2;

    public String name = "";

    private static int blockSize;

    private static BigInteger modulus;

    private static BigInteger exponent;

    /**
     * Only the first 20 bytes of each array are combined. Both inputs need at least 20 bytes or
     * the loop throws ArrayIndexOutOfBoundsException, and longer inputs are cut to 20.
     */
    public static byte[] xorKeys(byte[] a, byte[] b) {
        byte[] ret = new byte[20];
        for (int i = 0; i < 20; i++)
            ret[i] = (byte)(a[i] ^ b[i]);
        return ret;
    }

    public SecureRecord(byte[] data) {
        this.hash2 = new byte[20];
        byte[] enc = crypt(false, data, 0, data.length);
        byte[] bytes = decryptBlock(enc, 0, enc.length);
        readFromStream(new ByteArrayInputStream(bytes));
    }

    /**
     * The field order must mirror writeTo: superclass fields, then the UTF name, then the 20-byte
     * hash.
     */
    protected final void readFromStream(InputStream src) {
        try {
            super.readFromStream(src);
            DataInputStream din = asDataInput(src);
            this.name = din.readUTF();
            din.read(this.hash2);
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public final void writeTo(OutputStream dst) {
        try {
            super.writeTo(dst);
            DataOutputStream dout = asDataOutput(dst);
            String tmp = this.name;
            // Names longer than 26 characters are cut. For example, a 30-character name is stored
            // as its first 26, so a write-then-read round trip can shorten name.
            if (tmp.length() > 26)
                tmp = tmp.substring(0, 26);
            dout.writeUTF(tmp);
            dout.write(this.hash2);
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public final byte[] deriveKey() {
        // The timestamp is repeated five times so toByteArray yields 20 bytes, the same length as
        // hash2. XOR is order-independent, so the three later mixes could be applied in any
        // sequence.
        byte[] var = xorKeys(this.hash2, toByteArray(
                    new int[] { this.timestamp, this.timestamp, this.timestamp, this.timestamp, this.timestamp
                }));
        return xorKeys(xorKeys(var, keyFromString(PatchInfo.readPatchText())), KeyMixer.mixKey());
    }

    /**
     * Three checks run in order, and the first mismatch returns false: groupId against the
     * installation id, deviceId byte by byte against KeyMixer.mixKey, and product against the
     * patch text.
     */
    public final boolean verify() {
        if (this.groupId != PatchInfo.getOrCreateId()) {
            System.out.println("InstallationId failed!");
            return false;
        }
        boolean ok = true;
        byte[] b = KeyMixer.mixKey();
        byte[] a = this.deviceId;
        if (b.length != a.length) {
            ok = false;
        } else {
            for (int i = 0; i < b.length; i++) {
                if (b[i] != a[i]) {
                    ok = false;
                    break;
                }
            }
        }
        if (!ok)
            return false;
        if (!PatchInfo.readPatchText().equals(this.product))
            return false;
        return true;
    }

    private static byte[] identity(final byte[] x) {
        return x;
    }

    public final byte[] encryptedBytes() throws IOException {
        byte[] bytes = toBytes();
        byte[] b0 = bytes;
        // Records shorter than blockSize are zero-padded at the end. For example, 90 serialized
        // bytes become 128 bytes with 38 trailing zeros. Longer records pass through unchanged.
        if (bytes.length < blockSize) {
            b0 = new byte[blockSize];
            for (int i = 0; i < bytes.length; i++)
                b0[i] = bytes[i];
        }
        byte[] input = identity(b0);
        return crypt(true, input, 0, input.length);
    }

    /**
     * Raw RSA step: the whole block is read as an unsigned big integer, which must be below the
     * modulus, and is raised to the static exponent modulo the static modulus.
     */
    private static byte[] decryptBlock(byte[] in, int inOff, int len) {
        try {
            RsaKeyParams engine = new RsaKeyParams(false, modulus, exponent);
            RsaEngine cipher = new RsaEngine();
            if (cipher.state == null)
                cipher.state = new RsaEngineState();
            RsaEngineState eng = cipher.state;
            eng.key = engine;
            eng.forEncryption = true;
            byte[] inp = in;
            int inpLen = len;
            if (cipher.state == null)
                throw new IllegalStateException("RSA engine not initialised");
            // Oversized blocks are rejected with BlockLengthException before any arithmetic.
            if (inpLen > eng.getInputLimit() + 1)
                throw new BlockLengthException();
            if (inpLen == eng.getInputLimit() + 1 && !eng.forEncryption)
                throw new BlockLengthException();
            // the block is always read from the start of the array
            byte[] input;
            if (inpLen != inp.length) {
                input = new byte[inpLen];
                System.arraycopy(inp, 0, input, 0, inpLen);
            } else {
                input = inp;
            }
            BigInteger message = new BigInteger(1, input);
            if (message.compareTo(eng.key.modulus) >= 0)
                throw new BlockLengthException();
            BigInteger res = null;
            if (eng.key instanceof RsaCrtKeyParams) {
                RsaCrtKeyParams crtKey = (RsaCrtKeyParams)eng.key;
                // no CRT parameters are set here, all operands are null
                BigInteger p1 = message.remainder(res).modPow(res, res);
                BigInteger q1 = message.remainder(res).modPow(res, res);
                BigInteger p2 = p1.subtract(q1).multiply(res).mod(res).multiply(res).add(q1);
                res = p2;
            } else {
                res = message.modPow(eng.key.exponent, eng.key.modulus);
            }
            // BigInteger.toByteArray adds a leading zero sign byte when the top bit is set.
            // Because forEncryption is true, that byte is stripped when the result exceeds the
            // output limit, and a short result is left-padded with zeros to exactly the output
            // limit.
            byte[] outp = res.toByteArray();
            byte[] out;
            if (eng.forEncryption) {
                if (outp[0] == 0 && outp.length > eng.getOutputLimit()) {
                    out = new byte[outp.length - 1];
                    System.arraycopy(outp, 1, out, 0, out.length);
                } else if (outp.length < eng.getOutputLimit()) {
                    out = new byte[eng.getOutputLimit()];
                    System.arraycopy(outp, 0, out, out.length - outp.length, outp.length);
                } else {
                    out = outp;
                }
            } else if (outp[0] == 0) {
                out = new byte[outp.length - 1];
                System.arraycopy(outp, 1, out, 0, out.length);
            } else {
                out = outp;
            }
            return out;
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Packs each int as four bytes, lowest byte first. For example, 0x01020304 becomes 04 03 02
     * 01. Since every byte starts at zero, the XORs act as plain assignment.
     */
    public static byte[] toByteArray(int[] dat) {
        byte[] b = new byte[dat.length << 2];
        for (int i = 0; i < b.length; i++)
            b[i] = 0;
        for (int i = 0; i < dat.length; i++) {
            b[i << 2] = (byte)(b[i << 2] ^ dat[i]);
            b[(i << 2) + 1] = (byte)(b[(i << 2) + 1] ^ dat[i] >>> 8);
            b[(i << 2) + 2] = (byte)(b[(i << 2) + 2] ^ dat[i] >>> 16);
            b[(i << 2) + 3] = (byte)(b[(i << 2) + 3] ^ dat[i] >>> 24);
        }
        return b;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static {
        // blockSize is the minimum length that encryptedBytes pads a serialized record to.
        blockSize = 128;
        modulus = new BigInteger("00AA4A87C01AD0D378DDBA2797E2B8816ABCDB5AB1D94EBACC90EB90DA4C0343495294CB80C86620CC44E25A3DF37D78A4F1914C2E6345E4EE2590DD3DD77873CF61D56C75E8053F061833D939587B7E2258E2BD170E6284D4CFFE0A893940BECE6AF1CA84CCF806D263658F8A38FF9797C4C1FDA5216F33D4158B28B6FCA6140B", 16);
        exponent = new BigInteger("71AEFF11", 16);
    }
}
