package unnamed;

/**
 * Marks a Graphics that forwards drawing to another target (a device-specific painter). Plain
 * MIDP Graphics objects do not carry it.
 */
public interface GraphicsProxy {
}
