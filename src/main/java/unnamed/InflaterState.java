package unnamed;

/**
 * Holds state arrays allocated once per instance: three int tables of 520, 265 and 20 entries and
 * a 4096-byte window, plus position and counter fields that start at zero.
 */
final class InflaterState {
    int[] litLenTable;
    int[] distTable;
    int[] codeLenTable;
    int outCount;
    byte[] window;
    int windowPos;
    int sizeBits;

    private InflaterState(byte marker) {
        this.litLenTable = new int[520];
        this.distTable = new int[265];
        this.codeLenTable = new int[20];
        this.window = new byte[4096];
        this.sizeBits = 0;
    }

    InflaterState() {
        this((byte) 0);
    }
}
