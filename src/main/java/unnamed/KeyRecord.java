/*
 * Holds a sequence number and two 20-byte arrays, taken either from a SecureRecord or parsed from
 * encoded bytes. When parsing, the result of deciphering from offset 20 on is read as two 20-byte
 * blocks followed by a big-endian int.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class KeyRecord
{
    public int sequence;
    public byte[] digest;
    public byte[] signature;


    public KeyRecord(SecureRecord secrecord)
    {

        digest=secrecord.nonce;
        signature=secrecord.deriveKey();
        sequence=secrecord.flags;
    }

    /**
     * @param encoded record data, deciphered from offset 20 on
     */
    public KeyRecord(byte encoded[])
    {
        try
        {
            int keylen = encoded.length - 20;
            KeyMixer.init();
            encoded=SecureRecord.crypt(false, encoded, 20, keylen);


            DataInputStream datainputstream = BtKeyUtil.asDataInput(new ByteArrayInputStream(encoded));
            digest = new byte[20];
            signature = new byte[20];
            datainputstream.read(digest);
            datainputstream.read(signature);
            sequence = datainputstream.readInt();
        }
        catch (Throwable thrown)
        {
            // Any failure, such as an EOFException from readInt when too few bytes remain, is
            // rethrown as is rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows the given throwable without wrapping it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
