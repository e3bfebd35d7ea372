package unnamed;

/**
 * Mutable holder pairing a byte array with a size count; nothing here ties size to data.length.
 */
public final class ByteChunk {
    public int size;
    public byte[] data;
}
