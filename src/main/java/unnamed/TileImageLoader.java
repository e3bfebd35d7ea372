/*
 * Cuts a map made of equally sized tile images into the pieces needed to fill a fixed-size view,
 * loading tiles from files into its cache. init sets the file layout, the tile size and the
 * prefetch margin. getTileRegions then maps a view origin to one, two or four source rectangles
 * with screen positions. It fetches those tiles on the calling thread and queues neighbours near
 * the visible edge on an ImageLoadTask thread. Both paths end in loadTile, which builds the tile's
 * path, picks a decoding stream from the map info and caches the image, one load at a time across
 * all instances.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileImageLoader {

    /**
     * Pixel size of one tile, either given to init or measured from tile 0,0.
     */
    private int tileWidth;
    private int tileHeight;

    /**
     * View width in pixels; with borderY it sets how much of the map each getTileRegions call
     * covers.
     */
    public int borderX;

    public int borderY;

    /**
     * Map size in pixels, (lastColumn + 1) times the tile size; a view must end strictly inside
     * it.
     */
    public int totalWidth;
    public int totalHeight;

    /**
     * Distance in pixels from a tile edge within which neighbouring tiles are prefetched; zero or
     * less turns prefetch off.
     */
    private int edgeMargin;
    /**
     * Five times the level; together with levelSize it groups tiles into two levels of subfolders,
     * and zero leaves the folders out.
     */
    private int cacheRange;
    private int levelSize;
    private int maxColumn;
    private int maxRow;

    private String basePath;

    private String filePrefix;
    private ImageCache tileCache;
    private ImageLoadTask loaderThread;
    private MapDescriptor tileSource;
    /**
     * 0, 1 or 2 depending on the path suffix, passed on to RecordCache.open.
     */
    private int sourceType;
    /**
     * Static, so it reports a load by any instance; set only while loadTile holds the class lock.
     */
    private static boolean loading;

    public TileImageLoader(String path, String prefix, int level, int viewWidth, int viewHeight, int width,
            int height, int lastColumn, int lastRow, boolean computeMargin, MapDescriptor source) {
        tileCache = new ImageCache(this, 9);
        loaderThread = new ImageLoadTask(this);
        borderX = viewWidth;
        borderY = viewHeight;
        init(path, prefix, level, width, height, lastColumn, lastRow, computeMargin, source);
    }

    final void init(String path, String prefix, int level, int width, int height, int lastColumn, int lastRow,
            boolean computeMargin, MapDescriptor source) {
        int index;
        // A path containing ".bk" is cut before that suffix, a ".pk" path is kept whole and resets
        // RecordCache, and any other path is used as is.
        if ((index = path.indexOf(".bk")) != -1) {
            sourceType = 1;
            basePath = path.substring(0, index);
        } else if (path.indexOf(".pk") != -1) {
            sourceType = 2;
            basePath = path;
            RecordCache.reset();
        } else {
            sourceType = 0;
            basePath = path;
        }
        // Normalised so later path pieces join without checks, e.g. "maps" becomes "maps/" and
        // prefix "t" becomes "t_".
        basePath = basePath.endsWith("/") ? basePath
                : (new StringBuffer()).append(basePath).append("/").toString();
        filePrefix = prefix.endsWith("_") ? prefix
                : (new StringBuffer()).append(prefix).append("_").toString();
        // Tiles and queued requests from the previous map are dropped before the new layout is
        // set.
        tileCache.clear();
        loaderThread.clear();
        tileSource = source;
        // A level of 0 makes cacheRange 0, which also keeps loadTile from dividing by levelSize.
        cacheRange = level * 5;
        levelSize = level;
        System.gc();
        maxColumn = lastColumn;
        maxRow = lastRow;
        // Zero for either size means measuring: tile 0,0 is loaded now, which needs basePath,
        // filePrefix and tileSource set above.
        if (width == 0 || height == 0) {
            Image image;
            tileHeight = (image = loadTile(0, 0)).getHeight();
            tileWidth = image.getWidth();
        } else {
            tileHeight = height;
            tileWidth = width;
        }
        // Takes a third of the summed half-overhangs, capped by each of them; 512x512 tiles with a
        // 240x320 view give marginX 136, marginY 96 and edgeMargin 232 / 3 = 77. When
        // computeMargin is false the previous edgeMargin, 0 at first, is kept.
        if (computeMargin) {
            int marginY = (height - borderY) / 2;
            int marginX = (width - borderX) / 2;
            edgeMargin = (marginY + marginX) / 3;
            if (edgeMargin > marginY) {
                edgeMargin = marginY;
            }
            if (edgeMargin > marginX) {
                edgeMargin = marginX;
            }
        }
        totalWidth = (lastColumn + 1) * tileWidth;
        totalHeight = (lastRow + 1) * tileHeight;
        RecordCache.close();
    }

    /**
     * True while requests are queued or any instance is inside a tile load.
     */
    public final boolean isBusy() {
        return loaderThread.isEmpty() && !loading ? false : true;
    }

    public final boolean isSingleTile() {
        return maxColumn == 0 && maxRow == 0;
    }

    /**
     * Each PlacedImage holds a source rectangle inside one tile and its drawing position in the
     * view; the result is null when the view would leave the map, since x + view width must stay
     * below totalWidth.
     */
    public final PlacedImage[] getTileRegions(int x, int y, PlacedImage[] reuse,
            int anchor) {
        PlacedImage[] regions = null;
        int column = x / tileWidth;
        int row = y / tileHeight;
        int viewWidth = borderX;
        int viewHeight = borderY;
        if (x < 0 || y < 0 || x + viewWidth >= totalWidth || y + viewHeight >= totalHeight) {
            return regions;
        }
        // right and bottom are the view's far edges measured from the origin tile; 256-pixel
        // tiles, a 240x320 view and origin 200,100 give 440 and 420, so four pieces are needed
        // when both neighbours exist.
        int right = x % tileWidth + viewWidth;
        int bottom = y % tileHeight + viewHeight;
        boolean spansRight = right > tileWidth && column + 1 <= maxColumn;
        boolean spansDown = bottom > tileHeight && row + 1 <= maxRow;
        int count = 1;
        if (spansRight || spansDown) {
            count = spansRight && spansDown ? 4 : 2;
        }
        // A reused array of the right size keeps its PlacedImage objects and their images and only
        // gets new rectangles and positions; any other size sets reuse to null so every piece is
        // fetched below.
        if (reuse != null && reuse.length == count) {
            regions = reuse;
        } else {
            regions = new PlacedImage[count];
            reuse = null;
        }
        if (reuse == null) {
            regions[0] = new PlacedImage(fetchTile(column, row));
        }
        regions[0].x = x % tileWidth;
        regions[0].y = y % tileHeight;
        // In the example the first piece is 56 by 156 pixels, taken from 200,100 of its tile.
        regions[0].width = spansRight ? tileWidth - regions[0].x : viewWidth;
        regions[0].height = spansDown ? tileHeight - regions[0].y : viewHeight;
        // Anchor 0 lays the pieces out from the view's top-left; anchor 3 puts the first piece at
        // the bottom-right with its neighbours to the left and above; other values leave the
        // positions untouched.
        switch (anchor) {
        case 0:
            regions[0].xPosition = 0;
            regions[0].yPosition = 0;
            break;

        case 3:
            regions[0].xPosition = viewWidth - regions[0].width;
            regions[0].yPosition = viewHeight - regions[0].height;
            break;
        }
        if (edgeMargin > 0) {
            int offsetX = regions[0].x;
            int offsetY = regions[0].y;
            int width = regions[0].width;
            int height = regions[0].height;
            // queue neighbouring tiles close to the visible edges for background loading
            if (loaderThread != null
                    && !(loaderThread.thread != null && loaderThread.thread.isAlive())) {
                // Prefetch is skipped while a load thread is still alive. Only three requests fit
                // in the queue, so when more than three of these five neighbours qualify the later
                // ones are dropped; tiles already cached or queued are not added again.
                if (offsetX <= edgeMargin && column > 0 && !tileCache.contains(column - 1, row) && !loaderThread.isPending(column - 1, row)) {
                    loaderThread.enqueue(column - 1, row);
                }
                if (offsetY <= edgeMargin && row > 0 && !tileCache.contains(column, row - 1) && !loaderThread.isPending(column, row - 1)) {
                    loaderThread.enqueue(column, row - 1);
                }
                if (offsetX + width >= tileWidth - edgeMargin && column < maxColumn && !tileCache.contains(column + 1, row) && !loaderThread.isPending(column + 1, row)) {
                    loaderThread.enqueue(column + 1, row);
                }
                if (offsetY + height >= tileHeight - edgeMargin && row < maxRow && !tileCache.contains(column, row + 1) && !loaderThread.isPending(column, row + 1)) {
                    loaderThread.enqueue(column, row + 1);
                }
                if (offsetX + width >= tileWidth - edgeMargin && offsetY + height >= tileHeight - edgeMargin && column < maxColumn && row < maxRow && !tileCache.contains(column + 1, row + 1) && !loaderThread.isPending(column + 1, row + 1)) {
                    loaderThread.enqueue(column + 1, row + 1);
                }
                // The thread was not alive at the check above, so waitForThread returns at once; a
                // new Thread is made because a finished one cannot be restarted.
                if (!loaderThread.isEmpty()) {
                    loaderThread.waitForThread();
                    loaderThread.thread = new Thread(loaderThread);
                    loaderThread.thread.start();
                }
            }
        }
        // next becomes the index of the lower piece: 1 without a right piece, 2 with one, then 3
        // for the diagonal piece.
        int next = 0;
        next++;
        if (spansRight) {
            if (reuse == null) {
                regions[1] = new PlacedImage(fetchTile(column + 1, row));
            }
            regions[1].x = 0;
            regions[1].y = regions[0].y;
            // The remainder is what the view still needs from the next tile: 440 % 256 = 184, and
            // 56 + 184 fills the 240-pixel width.
            regions[1].width = right % tileWidth;
            regions[1].height = regions[0].height;
            switch (anchor) {
            case 0:
                regions[1].xPosition = regions[0].width;
                regions[1].yPosition = 0;
                break;

            case 3:
                regions[1].xPosition = 0;
                regions[1].yPosition = viewHeight - regions[0].height;
                break;
            }
            next++;
        }
        if (spansDown) {
            if (reuse == null) {
                regions[next] = new PlacedImage(fetchTile(column, row + 1));
            }
            regions[next].x = regions[0].x;
            regions[next].y = 0;
            regions[next].width = regions[0].width;
            // 420 % 256 = 164 rows, which together with the 156 above fill the 320-pixel height.
            regions[next].height = bottom % tileHeight;
            switch (anchor) {
            case 0:
                regions[next].xPosition = 0;
                regions[next].yPosition = regions[0].height;
                break;

            case 3:
                regions[next].xPosition = viewWidth - regions[0].width;
                regions[next].yPosition = 0;
                break;
            }
            next++;
        }
        if (spansRight && spansDown) {
            if (reuse == null) {
                regions[next] = new PlacedImage(fetchTile(column + 1, row + 1));
            }
            regions[next].x = 0;
            regions[next].y = 0;
            regions[next].width = right % tileWidth;
            regions[next].height = bottom % tileHeight;
            switch (anchor) {
            case 0:
                regions[next].xPosition = regions[0].width;
                regions[next].yPosition = regions[0].height;
                break;

            case 3:
                regions[next].xPosition = 0;
                regions[next].yPosition = 0;
                break;
            }
        }
        return regions;
    }

    /**
     * Uses the same geometry as getTileRegions and is true when any piece it would fetch is
     * uncached; with prefetch on it also reports a missing neighbour, but only once the view
     * reaches that tile edge rather than within edgeMargin. Origins outside the map give false.
     */
    public final boolean needsLoad(int x, int y) {
        int column = x / tileWidth;
        int row = y / tileHeight;
        if (x < 0 || y < 0 || x + borderX >= totalWidth || y + borderY >= totalHeight) {
            return false;
        }
        int right = x % tileWidth + borderX;
        int bottom = y % tileHeight + borderY;
        boolean spansRight = right > tileWidth && column + 1 <= maxColumn;
        boolean spansDown = bottom > tileHeight && row + 1 <= maxRow;
        int offsetX;
        int offsetY;
        if (edgeMargin > 0) {
            offsetX = x % tileWidth;
            offsetY = y % tileHeight;
            int width = spansRight ? tileWidth - offsetX : borderX;
            int height = spansDown ? tileHeight - offsetY : borderY;
            if (offsetX <= 0 && column > 0 && !tileCache.contains(column - 1, row)) {
                return true;
            }
            if (offsetY <= 0 && row > 0 && !tileCache.contains(column, row - 1)) {
                return true;
            }
            if (offsetX + width >= tileWidth && column < maxColumn && !tileCache.contains(column + 1, row)) {
                return true;
            }
            if (offsetY + height >= tileHeight && row < maxRow && !tileCache.contains(column, row + 1)) {
                return true;
            }
            if (offsetX + width >= tileWidth && offsetY + height >= tileHeight && column < maxColumn && row < maxRow && !tileCache.contains(column + 1, row + 1)) {
                return true;
            }
        }
        if (!tileCache.contains(column, row)) {
            return true;
        }
        if (spansRight && !tileCache.contains(column + 1, row)) {
            return true;
        }
        if (spansDown && !tileCache.contains(column, row + 1)) {
            return true;
        }
        return spansRight && spansDown && !tileCache.contains(column + 1, row + 1);
    }

    /**
     * Waits for the background thread when it has this tile queued, so the file is read once and
     * loadTile then finds the image in the cache.
     */
    private Image fetchTile(int column, int row) {
        if (loaderThread != null && loaderThread.isPending(column, row)) {
            loaderThread.waitForThread();
        }
        return loadTile(column, row);
    }

    /**
     * Returns the cached image or reads the tile file, caching the result or a blank tile-sized
     * placeholder.
     */
    private Image loadTile(int column, int row) {
        Image image;
        if (!tileCache.contains(column, row)) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(basePath);
            // With level 2 (cacheRange 10), tile 23,7 with prefix "t_" under "maps/" resolves to
            // "maps/2_0/11_3/t_23_7.npg".
            if (cacheRange != 0) {
                buffer.append((new StringBuffer()).append(column / cacheRange).append("_").append(row / cacheRange).append("/").toString());
                buffer.append((new StringBuffer()).append(column / levelSize).append("_").append(row / levelSize).append("/").toString());
            }
            buffer.append(filePrefix);
            buffer.append(column);
            buffer.append("_");
            buffer.append(row);
            buffer.append(".npg");
            String path = buffer.toString();
            LimitedInputStream stream = null;
            MapDescriptor source;
            MapInfo mapData;
            // Locking the class serialises loads across all instances, which the static loading
            // flag relies on; a background load and a foreground fetch of another tile wait for
            // each other here.
            synchronized (getClass()) {
                // The decoding stream depends on the map's encryptionMode; a value outside 0 to 3
                // leaves stream null when it reaches RecordCache.open.
                switch ((mapData = (source = tileSource).getMapInfo()).encryptionMode) {
                case 0:
                    stream = new XorFilterInputStream(source.supportsEncryption());
                    break;

                case 1:
                    stream = new DecodingInputStream(0, mapData.contentId);
                    break;

                case 2:
                    stream = new DecodingInputStream(1, mapData.contentId);
                    break;

                case 3:
                    stream = new DecodingInputStream(2, mapData.contentId);
                    break;
                }
                stream = RecordCache.open(path, stream, sourceType);
                try {
                    loading = true;
                    // Eviction relative to this tile happens before the new image is decoded and
                    // stored.
                    tileCache.evictDistant(column, row);
                    // A missing or detached stream, or an IOException while decoding, yields a
                    // placeholder, so the tile is still cached and drawn.
                    if (stream == null || stream.isDetached()) {
                        image = ImageUtil.createPlaceholderImage(tileWidth, tileHeight);
                    } else {
                        try {
                            image = ImageUtil.createImage(stream);
                        } catch (IOException e) {
                            Log.logAndShowException("load Image Error!", e);
                            e.printStackTrace();
                            image = ImageUtil.createPlaceholderImage(tileWidth, tileHeight);
                        }
                    }
                    tileCache.put(column, row, image);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    throw exception;
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                    loading = false;
                }
            }
        } else {
            image = tileCache.get(column, row);
        }
        return image;
    }

    /**
     * Gives ImageLoadTask access to the private loadTile; unlike fetchTile it does not wait on the
     * queue.
     */
    static Image getTileImage(TileImageLoader loader, int column, int row) {
        return loader.loadTile(column, row);
    }

    static {
        loading = false;
    }
}
