package unnamed;

/**
 * Marks a Graphics that keeps a narrowed clip on its own, so a Panel need not restore the clip
 * after painting its children.
 */
public interface ClippedGraphics {
}
