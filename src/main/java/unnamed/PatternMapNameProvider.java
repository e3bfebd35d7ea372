package unnamed;

/**
 * Builds map-tile names as `prefix + mapId/X/Y[.npg]`, and folder paths
 * from a template whose tags `X`, `Y` and `Z` are replaced by the tile
 * column, tile row and map id.
 *
 * <p>TaggedStringList splits the template into literal parts and tag
 * characters.</p>
 */
public final class PatternMapNameProvider extends MapNameProvider {
    private int mapId;
    private TaggedStringList pattern;

    /**
     * @param urlPattern the raw template
     * @param id map id — bound as the substitution value for `Z`
     */
    public PatternMapNameProvider(String urlPattern, int id) {
        this.mapId = id;
        this.pattern = new TaggedStringList(urlPattern);
    }

    /**
     * Returns the prefix followed by mapId/xIndex/yIndex.
     *
     * @param prefix leading part of the name
     * @param xIndex tile column
     * @param yIndex tile row
     * @param appendSuffix when true, the name includes the .npg extension
     * @return the tile name
     */
    public final String buildName(String prefix, int xIndex, int yIndex, boolean appendSuffix) {
        StringBuffer name = new StringBuffer();
        boolean withSuffix = appendSuffix;
        int lt = yIndex;
        int ln = xIndex;
        String prefixOverride = prefix;
        StringBuffer out = name;
        PatternMapNameProvider self = this;
        // The prefix is appended as given, with no separator added, and a null prefix appears as
        // the text "null". E.g. prefix "t/", mapId 7 and tile (3, 4) give "t/7/3/4.npg".
        out.append(prefixOverride);
        out.append(self.mapId);
        out.append("/").append(ln);
        out.append("/").append(lt);
        if (withSuffix) {
            out.append(".npg");
        }
        return name.toString();
    }

    /**
     * Walks the templated tag list, substituting each `X`/`Y`/`Z`
     * with its (ln, lt, mapId) value.
     *
     * @param ln tile column (substituted for `X`)
     * @param lt tile row (substituted for `Y`)
     * @return the fully-substituted folder path
     */
    public final String buildFolder(int ln, int lt) {
        TaggedStringList pattern = this.pattern;
        int mid = this.mapId;
        int ylat = lt;
        int lon = ln;
        TaggedStringList ts = pattern;
        StringBuffer pathBuffer;
        (pathBuffer = new StringBuffer()).append(ts.parts[0]);
        for (int i = 1; i < ts.parts.length; i++) {
            char tag;
            if ((tag = ts.prefixes[i]) == 'X') {
                pathBuffer.append(lon);
            } else if (tag == 'Y') {
                pathBuffer.append(ylat);
            } else if (tag == 'Z') {
                pathBuffer.append(mid);
            }
            pathBuffer.append(ts.parts[i]);
        }
        return pathBuffer.toString();
    }
}
