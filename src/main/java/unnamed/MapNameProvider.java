package unnamed;

/**
 * Turns (prefix, gx, gy) into a tile path. Implemented by
 * PatternMapNameProvider and LevelMapNameProvider.
 */
public abstract class MapNameProvider {
    public abstract String buildName(String str, int xIndex, int yIndex, boolean includeExtension);

    /**
     * May return null when the layout has no separate folder, as in LevelMapNameProvider.
     */
    public abstract String buildFolder(int xIndex, int yIndex);
}
