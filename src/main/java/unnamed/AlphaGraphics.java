package unnamed;

/**
 * Graphics wrapper that tells whether the device draws alpha-blended colours natively.
 */
public interface AlphaGraphics {
    public boolean hasNativeAlpha();
}
