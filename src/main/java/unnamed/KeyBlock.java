package unnamed;

/**
 * A derived 20-byte key and its checksum, the XOR of its five little-endian words. MapDescriptor
 * compares the checksum with a map's ContentKeyId; the ciphers take iv as their key.
 */
public final class KeyBlock {
	public byte[] iv;
	public int checksum;
}
