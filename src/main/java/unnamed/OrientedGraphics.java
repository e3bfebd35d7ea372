package unnamed;

/**
 * Marks a Graphics that applies the map rotation itself, so tiles are drawn unrotated into it.
 */
public interface OrientedGraphics {
}
