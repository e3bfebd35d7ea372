/*
 * Turns a scroll position into the map tiles that cover the view, loading, decoding and caching
 * tile images on demand. configure reads the map description and picks one of two layouts. In
 * large-tile mode (gridSize 0) the view spans at most a 2x2 block of tiles. In square-tile grid
 * mode, getTiles emits one LayoutCell per visible tile. Both modes add one tile to every pixel
 * position, so index 0 is a border and loadTileImage maps index n to stored tile n-1. Tiles
 * without an image are recorded in the TileImageCache and reserved as slots in the TileLoader2,
 * which getTiles marks dirty or notifies after each pass.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileMapView {
	/**
	 * Last position handed to getTiles or hasUncachedTilesAt; in grid mode, hasMissingTiles
	 * rechecks against it.
	 */
	private int scrollX; //当前屏幕位置 x
	private int scrollY; //当前屏幕位置 y


	////////////////////////////////////////////////////////////////////////////

	//Tile管理
	private int maxTileX; //瓦片列数+2
	private int maxTileY; //瓦片行数+2
	private String basePath; //当前地图Tile路径
	/**
	 * Kept so loadTileImage can build tile paths and choose a decoder from its MapInfo.
	 */
	private MapDescriptor mapSource;

	/**
	 * 瓦片存储类型：1 为 .bk 包，2 为 .pk 包，16 为单独文件
	 */
	private int layerType;

	/**
	 * 置位时只使用缓存中的瓦片，不再加载新的瓦片
	 */
	protected boolean locked;

	//当前地图版本号
	private int tileSetId = 0;

	/**
	 * Tile size in pixels, copied from MapInfo in configure; every column and row index is a pixel
	 * coordinate divided by these.
	 */
	public int tileWidth;
	public int tileHeight;

	public int viewWidth;
	public int viewHeight;

	/**
	 * Map size in pixels. configure adds two tiles for the border columns or rows, or uses the
	 * view size when the map is smaller than the view.
	 */
	public int mapWidth;
	public int mapHeight;

	/**
	 * 0 表示瓦片不小于视图<br>
	 * 否则为视图所需的瓦片总数
	 */
	protected int gridSize;

	//范围内的瓦片列下标，-1 为空
	private int[] rowIndices;
	/**
	 * computeTileRange fills this with row numbers (y / tileHeight) and rowIndices with column
	 * numbers; unused entries are -1.
	 */
	private int[] colIndices; //范围内的瓦片行下标，-1 为空


	////////////////////////////////////////////////////////////////////////////
	private TileImageCache imageCache;

	/**
	 * Holds the tiles still to be loaded as reserved slots; getTiles and prepareVisibleTiles clear
	 * and refill it on each pass.
	 */
	private TileLoader2 visibilityGrid;

	/** 预加载边距（像素） */
	private int edgeMargin;

	/** 瓦片缺失或加载失败时使用的占位图 */
	private Image placeholderImage;

	/**
	 * Only slot 0 is written, with the last tile path loadTileImage opened; being static, it is
	 * shared by every instance.
	 */
	private static String[] pathBuffer = new String[8];
/**
 * Set by invalidate and reset by configure.
 */
boolean	dirty;

	private TileMapView () {
	}

	/**
	 * Only stores the view size; all map state comes from configure.
	 */
	public TileMapView(int aViewWidth, int aViewHeight, boolean adjustOffset,boolean mapPloyState ,MapDescriptor aMapDescriptorExt) {
		this();
		

		//设置容器变量
		this.viewWidth = aViewWidth;
		this.viewHeight = aViewHeight;

			configure(adjustOffset, mapPloyState,aMapDescriptorExt) ;
	}

	/**
	 * Rebuilds all tile state for a new map. poly locks the view to cached tiles and turns on cell
	 * tracking in the cache.
	 */
	final void configure(boolean adjustOffset, boolean poly,MapDescriptor aMapDescriptorExt) {
		if (poly) {
			placeholderImage = null;
		}
		locked = poly;

		//获取地图配置信息
			MapInfo infoModelCitymapbean = aMapDescriptorExt.getMapInfo();

		String urlPrefix = infoModelCitymapbean.mapPrefix;

			String tilePathBase = aMapDescriptorExt.mapPath + infoModelCitymapbean.mapPath;

			int originSpace = infoModelCitymapbean.tiledDelimiter;

			int width = infoModelCitymapbean.tiledWidth; //tile像素宽
			int height = infoModelCitymapbean.tiledHeight; //tile像素高

			int tilex = infoModelCitymapbean.tiledColumns+2; //横向最多一共有多少tile
			int tiley = infoModelCitymapbean.tiledRows+2; //纵向最多一共有多少tile


		//tile大小
		tileHeight = height;
		tileWidth = width;

		//// 清空空间和内存
		if (imageCache != null) imageCache.clear();

		// Old images and reservations are dropped before the new tile size takes effect, since
		// both are keyed by tile index.
		if (visibilityGrid != null)visibilityGrid.clearSlots();

		////解析是否tile路径 完整路径
		int zipImagePos;
		// .bk archives keep the path up to the suffix, .pk archives keep the full path, and
		// anything else is a folder of single files (type 16); layerType is passed on to
		// ResourceReader.openResource.
		zipImagePos = tilePathBase.indexOf(".bk");
		if (zipImagePos != -1) {
			layerType = 1;
			this.basePath = tilePathBase.substring(0, zipImagePos);
		} else {
			zipImagePos = tilePathBase.indexOf(".pk");
			if (zipImagePos != -1) {
				layerType = 2;
				this.basePath = tilePathBase;
			} else {
				this.basePath = tilePathBase;
				layerType = 16;
			}
		}

		//// 1
		// 路径末尾添加/
		basePath = basePath.endsWith("/") ? basePath : basePath + "/";
		//3
		//瓦片url 前缀
		urlPrefix = tilePathBase.endsWith("_") ? urlPrefix : urlPrefix + "_";

		///////////
		////一般信息
		//保存当前地图信息
		this.mapSource = aMapDescriptorExt;

		//获取地图版本号
		tileSetId = mapSource.getMapInfo().mapVersion;

		//静态图缓存
		placeholderImage = null;

		App.collectGarbage();

		//最大允许显示的tile数
		maxTileX = tilex;
		maxTileY = tiley;

dirty=false;

		// Re-allows network loading that invalidate may have cancelled.
		HttpConnection2.cancelled = false;

		// Large-tile mode: each tile is at least as large as the view, so at most four tiles are
		// visible. The cache holds nine, with a reach of two tiles around the one being loaded.
		if(!( ( tileHeight < viewHeight || tileWidth < viewWidth ) ))//瓦片大图
		{
			imageCache = new TileImageCache(this, 9, 2, 2);

			visibilityGrid = new TileLoader2(this, 4);

			//TOP LEFT TOP TOP RIGHT
			///MIDLE LEFT MIDLE MIDLE RIGHT
			///BOTTOM LEFT BOTTOM BOTTOM RIGHT
			colIndices = new int[ 3 ];
			rowIndices = new int[ 3 ];

			gridSize = 0;
		}
		else if(( tileHeight == tileWidth ) ){
			// Example: a 240x320 view with 128-pixel tiles gives s = 320, and x rounds 2.5 up to
			// 3. gridSize becomes 4, the index arrays hold 5, and the cache gets 25 slots with a
			// reach of 4. gridSize is then squared to 16 cells.
			int s = viewHeight > viewWidth ? viewHeight : viewWidth;
			int x = s % tileHeight != 0 ? s / tileHeight + 1 : s / tileHeight;

			//多加一个单位，因为两端可能各露出部分瓦片
			gridSize = x + 1;

			int verticalLength = MapView.screenWidth % tileWidth != 0 ? ( MapView.screenWidth / tileWidth + 1 ) :
						MapView.screenWidth / tileWidth;

			int levontalLength = MapView.screenHeight % tileHeight != 0 ? ( MapView.screenHeight / tileHeight + 1 ) :
						MapView.screenHeight / tileHeight;

			colIndices = new int[gridSize + 1];
			rowIndices = new int[gridSize + 1];

			//图片为所占的tile数目
			imageCache = new TileImageCache(this, (gridSize + 1) * ( gridSize + 1 ), gridSize, gridSize);

			gridSize *= gridSize;

			// A grid whose capacity already equals the cell count is kept rather than recreated.
			if (visibilityGrid == null || visibilityGrid.getCapacity() != gridSize
			   ) {
				visibilityGrid = new TileLoader2(this, gridSize);
			}
		} else {
			// Square tiles are required once a tile is smaller than the view.
			throw new IllegalArgumentException("Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
		}

		imageCache.setTrackingEnabled(poly);


		// edgeMargin is a third of the summed spare space, clamped to each side; when a tile is
		// not larger than the view, two tiles are measured. With 256x256 tiles and a 240x320 view,
		// hsr = (512-320)/2 = 96 and ha = (256-240)/2 = 8, so edgeMargin = 104/3 = 34, which is
		// then clamped to 8.
		if(adjustOffset)
		{
			//调整屏幕位置
			int hsr;
			if (height > viewHeight) {
				hsr = (height - viewHeight) / 2;
			} else {
				hsr = ((height << 1) - viewHeight) / 2;
			}
			int ha;
			if (width > viewWidth) {
				ha = (width - viewWidth) / 2;
			} else {
				ha = ((width << 1) - viewWidth) / 2;
			}
			edgeMargin = (hsr + ha) / 3;

			if (edgeMargin > hsr)edgeMargin = hsr;
			if (edgeMargin > ha)edgeMargin = ha;
		}

			this.mapWidth = aMapDescriptorExt.mapWidth < viewWidth ? viewWidth :
						(aMapDescriptorExt.mapWidth + (width << 1));
		this.mapHeight = aMapDescriptorExt.mapHeight < viewHeight ? viewHeight :
					(aMapDescriptorExt.mapHeight + (height << 1));
	}

	/**
	 * Drops every cached image and reservation; dirty and the network cancel are set only when a
	 * grid exists.
	 */
	public final void invalidate() {
		if (imageCache != null)imageCache.clear();

		if (visibilityGrid != null) {
			visibilityGrid.clearSlots();
			dirty = true;
			HttpConnection2.cancelled = true;
		}
	}

	/**
	 * True only when both tile counts are zero.
	 */
	public final boolean isEmpty() {
		return (0 == maxTileX && 0 == maxTileY) ? true : false;
	}

	/**
	 * Takes the enabled state and stores its inverse as locked. The returned value is the previous
	 * locked flag, not the previous enabled flag, and cache tracking follows locked.
	 */
	public final boolean setEnabled(boolean aLocked) {
		boolean i = locked;
		locked = !aLocked;

		imageCache.setTrackingEnabled(locked);

		return i;
	}



	//当前屏幕上是否有瓦片不在缓存中
	public final boolean hasMissingTiles() {
		// Grid mode rechecks the last scroll position. Large-tile mode walks the index pairs from
		// the last computeTileRange, with rowIndices giving the column and colIndices the row.
		if (0 != gridSize) {
			return hasUncachedTilesAt(scrollX, scrollY);
		} else {
			for (int y = 0; y < rowIndices.length; y++) {
				int t = rowIndices[y];
				if (-1 != t) {
					for (int x = 0; x < colIndices.length; x++) {
						t = colIndices[x];
						if (-1 != t) {
						if (!imageCache.contains(rowIndices[y], colIndices[x]))
							return true;
						}
					}
				}
			}
		}
		return false;
	}



	/**
	 * 给定屏幕位置上是否有需要显示的瓦片尚未缓存<br>
	 * 锁定时返回 false
	 * @param aMainX
	 * @param aMainY
	 * @param aBufferred 为 true 时按完整范围检查
	 * @return 是否有瓦片未缓存
	 */
	public final boolean isPassable(int aMainX, int aMainY, boolean aBufferred) {
		// While locked nothing new loads, so no tile counts as missing.
		if (locked)
			return false;

		if (0 != gridSize)
			return hasUncachedTilesAt(aMainX, aMainY);
		else {
			// Shift past the border tile so pixel 0 of the map lies in column 1.
			aMainX += tileWidth;
			aMainY += tileHeight;

			if (aBufferred) {
				computeTileRange(aMainX, aMainY, 0);
				return hasMissingTiles();
			}

			int ob = aMainX / tileWidth;
			int oc = aMainY / tileHeight;

			// Positions outside the map report nothing missing.
			if (aMainX < 0 || aMainY < 0 || aMainX >= (mapWidth) || aMainY >= (mapHeight))
				return false; //1

			aMainX %= tileWidth;
			aMainY %= tileHeight;

			// Example: 256-pixel tiles, a 240-pixel view and x = 50 give shifted x = 306, column 1
			// and offset 50. The edge at 290 passes 256, so column 2 is checked too.
			int aMainEdgeX = aMainX + viewWidth;
			int aMainEdgeY = aMainY + viewHeight;
			boolean defanceBotton = aMainEdgeX > tileWidth && ob < maxTileX;
			boolean defanceRight = aMainEdgeY > tileHeight && oc < maxTileY;

			if (!imageCache.contains(ob, oc))
				return true;
			if (defanceBotton) {
				if (!imageCache.contains(ob + 1, oc))
					return true;
			}

			if (defanceRight) {
				if (!imageCache.contains(ob, oc + 1))
					return true;
			}

			if (defanceBotton && defanceRight) {
				if (!imageCache.contains(ob + 1, oc + 1))
					return true;
			}
		}
		return false;
	}

	/**
	 * 计算屏幕范围（向外扩展 inset 像素）覆盖的瓦片下标<br>
	 * 按四分之一瓦片的步长扫描，结果写入 rowIndices 和 colIndices
	 */
	private void computeTileRange(int left, int top, int inset) {
		int x1 = left;
		int y1 = top;
		int x2 = left + viewWidth;
		int y2 = top + viewHeight;

		// Quarter-tile steps keep any tile between x1 and x2 from being skipped. An index is
		// stored only when it differs from the previous one, and the index at x2 is appended last.
		// With x from 0 to 240, 256-pixel tiles and a step of 64, only column 0 is stored.
		int xs = tileWidth / 4;
		int ys = tileHeight / 4;

		//正方形视图时，根据方向和横竖屏去掉侧边偏移
		if (viewWidth == viewHeight) {
			// Orientation 0 or 3 counts as aligned. Portrait and aligned, or neither, trims
			// sideOffset from x; the other two cases trim y.
			int orientation = HeadingTracker.getOrientation();
			boolean aligned = orientation == 0 || orientation == 3;
			boolean portrait = MapView2.screenWidth < MapView2.screenHeight;
			if (portrait && aligned || !portrait && !aligned) {
				x1 = left + MapView2.sideOffset;
				x2 -= MapView2.sideOffset;
			} else {
				y1 = top + MapView2.sideOffset;
				y2 -= MapView2.sideOffset;
			}
		}

		x1 -= inset;
		x2 += inset;
		y1 -= inset;
		y2 += inset;

		// Reset to -1 so indices from an earlier, wider range do not remain.
		for (int i = 0; i < rowIndices.length; i++) {
			rowIndices[i] = -1;
			colIndices[i] = -1;
		}

		int xi = 0;
		int yi = 0;
		int xo = -1;
		int yo = -1;
		for (int x = x1; x < x2; x += xs) {
			int j = x / tileWidth;
			if (j != xo) {
				rowIndices[xi++] = j;
			}
			xo = j;
		}

		int x = x2 / tileWidth;
		if (x != xo)
			rowIndices[xi] = x;


		for (int y = y1; y < y2; y += ys) {
			int j = y / tileHeight;
			if (j != yo) {
				colIndices[yi++] = j;
			}
			yo = j;
		}


		int y = y2 / tileHeight;
		if (y != yo)
			colIndices[yi] = y;
	}

	/**
	 * 按预加载边距计算瓦片范围，并为未缓存的瓦片预留加载位置
	 */

	private void prepareVisibleTiles(int aLeft, int aTop) {
		// j counts reserved slots. Any reservation marks the grid dirty and returns; otherwise,
		// including when edgeMargin is 0, notifyWaiters is called.
		int j = 0;
		if (visibilityGrid != null) {
			if (0 < edgeMargin) {
				computeTileRange(aLeft, aTop, edgeMargin);

				visibilityGrid.clearSlots();

				for (int y = 0; y < rowIndices.length; y++) {
					int ob = rowIndices[y];
					if (-1 != ob) {
						for (int x = 0; x < colIndices.length; x++) {
							int oc = colIndices[x];
							if (-1 != oc) {
								if (!imageCache.contains(ob, oc)) {
									j += TileLoader2.reserveSlotFor(visibilityGrid, ob, oc);
								}
							}
						}
					}
				}
				if (0 != j) {
					visibilityGrid.markDirty();
					return;
				}
			}
			//no margin or nothing reserved, set it idle
			visibilityGrid.notifyWaiters();
		}
	}

	/**
	 * Also stores the unshifted position as scrollX and scrollY. After the one-tile shift, k and l
	 * snap to the tile holding the top-left corner. With x = 100 and 128-pixel tiles, k = 128 and
	 * the loop runs below 468, testing columns 1 to 3.
	 */
	private boolean hasUncachedTilesAt(int aLeft, int aTop) {
		scrollX = aLeft;
		scrollY = aTop;

		aLeft += tileWidth;
		aTop += tileHeight;
		int k = aLeft / tileWidth * tileWidth;
		int l = aTop / tileHeight * tileHeight;

		int i1 = aLeft + viewWidth;
		int j1 = aTop + viewHeight;
		for (int k1 = k; k1 < i1; k1 += tileWidth) {
			int ob = k1 / tileWidth;
			for (int i2 = l; i2 < j1; i2 += tileHeight) {
				int oc = i2 / tileHeight;

				if (!imageCache.contains(ob, oc)) {
					return true;
				}
			}
		}
		return false;
	}



	/**
	 * 构建当前屏幕的瓦片表，尽量复用传入的数组
	 *
	 * @param aMainX 屏幕位置 x
	 * @param aMainY 屏幕位置 y
	 * @param cacheTiled 可复用的瓦片数组
	 * @return 瓦片表，超出地图范围时为 null
	 */
	public final LayoutCell[] getTiles(int aMainX, int aMainY, LayoutCell[] cacheTiled) {
		try {
		if (0 != gridSize) {
			// The caller's array is reused only when its length equals gridSize.
			LayoutCell[] defanceRenderer = cacheTiled;

			scrollX = aMainX;
			scrollY = aMainY;

			int i = 0;
			int j = 0;
			//减去侧边偏移
			if (MapView.screenWidth < MapView.screenHeight) {
				// In portrait the side offset comes off x offsets, otherwise off y offsets.
				i = MapView.sideOffset;
			} else {
				j = MapView.sideOffset;
			}
			int k = aMainX + tileWidth;
			int l = aMainY + tileHeight;
			int i1 = k / tileWidth * tileWidth;
			int j1 = l / tileHeight * tileHeight;
			int k1 = k + viewWidth;
			int l1 = l + viewHeight;
			// i2 and j2 give where the first tile starts relative to the view, zero or negative: x
			// = 100 with 128-pixel tiles gives k = 228, i1 = 128 and i2 = -100.
			int i2 = i1 - k;
			int j2 = j1 - l;
			int k0 = 0; //VISIBLE STACK INDEX
			int HasUnReserved = 0; //SLOT RESERVED COUNT

			if ((null == defanceRenderer) || (defanceRenderer.length != gridSize))
				defanceRenderer = new LayoutCell[gridSize];

			visibilityGrid.clearSlots();

			for (int k2 = i1; k2 < k1; k2 += tileWidth) {
				int ob = k2 / tileWidth;
				int r = j2;
				for (int i3 = j1; i3 < l1; i3 += tileHeight) {
					int oc = i3 / tileHeight;

					LayoutCell omega = defanceRenderer[k0];
					if (null == omega) {
						omega = new LayoutCell();
						defanceRenderer[k0] = omega;
					}

					omega.column = ob;
					omega.row = oc;
					omega.xOffset = i2 - i;
					omega.yOffset = r - j;
					omega.width = tileWidth;
					omega.height = tileHeight;
					omega.image = getTileImage(ob, oc);

					// A null or mutable image counts as not yet loaded. The cell is recorded so
					// the cache can set its image and call the listener, and a loader slot is
					// reserved for it.
					if (null == omega.image || omega.image.isMutable()) {
						//记录等待加载的瓦片，并预留加载位置
						imageCache.recordTile(omega);
						HasUnReserved += TileLoader2.reserveSlotFor(visibilityGrid, omega.column, omega.row);
					}

					k0++;
					r += tileHeight;
				}
				i2 += tileWidth;
			}

			//清除多余的旧瓦片
			for (int x = 0; x < gridSize; x++) {
				// Cells beyond the last one filled in this pass are nulled so no stale cell
				// remains.
				if (x >= k0) {
					defanceRenderer[x] = null;
				}
			}

			// Any reservation marks the grid dirty; otherwise notifyWaiters is called.
			if (0 != HasUnReserved)
				visibilityGrid.markDirty();
			else
				visibilityGrid.notifyWaiters();

			return defanceRenderer;
		} else {
			if (tileHeight < viewHeight || tileWidth < viewWidth) {
				throw new Exception("Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
			}

			aMainX += tileWidth;
			aMainY += tileHeight;

			LayoutCell[] defanceRenderer = null;
			int ob = aMainX / tileWidth;
			int oc = aMainY / tileHeight;

			// Outside the bordered map the result is null.
			if (0 > aMainX || 0 > aMainY || aMainX >= (mapWidth + tileWidth) ||
					aMainY >= (mapHeight + tileHeight))
				return defanceRenderer;

			int aMainEdgeX = aMainX % tileWidth + viewWidth;
			int aMainEdgeY = aMainY % tileHeight + viewHeight;
			boolean defanceBotton = aMainEdgeX > tileWidth && ob < maxTileX;
			boolean defanceRight = aMainEdgeY > tileHeight && oc < maxTileY;

			//需要显示的块数量
			int HasUnReserved = 0;
			// s is the number of cells: 1, 2 when the view crosses one tile edge, or 4 when it
			// crosses both.
			int s = 1;
			if (defanceBotton || defanceRight)
				s = defanceBotton && defanceRight ? 4 : 2;

			if ((null != cacheTiled) && (cacheTiled.length == s))
				defanceRenderer = cacheTiled;
			else
				defanceRenderer = new LayoutCell[s];

			LayoutCell omega = null;
			// A cell already holding this column and row is reused with its image.
			if ((null != defanceRenderer[0]) && defanceRenderer[0].matches(ob, oc)) {
				omega = defanceRenderer[0];
			} else {
				omega = new LayoutCell(getTileImage(ob, oc), ob, oc);
				defanceRenderer[0] = omega;
			}

			//左上
			omega.posX = aMainX % tileWidth;
			omega.posY = aMainY % tileHeight;
			// The top-left cell is clipped at its tile's right edge when the view crosses it. With
			// posX = 50, a 240-pixel view and 256-pixel tiles, it is 206 wide and the right cell
			// is 34 wide (290 % 256).
			omega.width = defanceBotton ? tileWidth - defanceRenderer[0].posX : viewWidth;
			omega.height = defanceRight ? tileHeight - defanceRenderer[0].posY : viewHeight;
			omega.role = 0;
			omega.xOffset = 0;
			omega.yOffset = 0;

			if (null == omega.image || omega.image.isMutable()) {
				imageCache.recordTile(omega);
			}

			prepareVisibleTiles(aMainX, aMainY);
			// From here HasUnReserved is the index of the next cell, not a reservation count: 1
			// after the top-left cell, 2 after a right cell.
			HasUnReserved++;

			if (defanceBotton) {
				int i = ob + 1;
				if ((null != defanceRenderer[1]) && defanceRenderer[1].matches(i, oc))
					omega = defanceRenderer[1];
				else {
					omega = new LayoutCell(getTileImage(i, oc), i, oc);
					defanceRenderer[1] = omega;
				}

				//右上
				omega.posX = 0;
				omega.posY = defanceRenderer[0].posY;
				omega.width = aMainEdgeX % tileWidth;
				omega.height = defanceRenderer[0].height;
				omega.role = 1;
				omega.xOffset = defanceRenderer[0].width;
				omega.yOffset = 0;

				if (null == omega.image || omega.image.isMutable()) {
					imageCache.recordTile(omega);
				}
				HasUnReserved++;
			}

			if (defanceRight) {
				int j = oc + 1;
				// Without a right neighbour, the lower cell takes index 1.
				if ((null != defanceRenderer[HasUnReserved]) && defanceRenderer[HasUnReserved].matches(ob, j))
					omega = defanceRenderer[HasUnReserved];
				else {
					omega = new LayoutCell(getTileImage(ob, j), ob, j);
					defanceRenderer[HasUnReserved] = omega;
				}

				// 左下
				omega.posX = defanceRenderer[0].posX;
				omega.posY = 0;
				omega.width = defanceRenderer[0].width;
				omega.height = aMainEdgeY % tileHeight;
				omega.role = 2;
				omega.xOffset = 0;
				omega.yOffset = defanceRenderer[0].height;

				if (null == omega.image || omega.image.isMutable()) {
					imageCache.recordTile(omega);
				}
				HasUnReserved++;
			}

			if (defanceBotton && defanceRight) {
				int i = ob + 1, j = oc + 1;
				if ((null != defanceRenderer[HasUnReserved]) && defanceRenderer[HasUnReserved].matches(i, j))
					omega = defanceRenderer[HasUnReserved];
				else {
					omega = new LayoutCell(getTileImage(i, j), i, j);
					defanceRenderer[HasUnReserved] = omega;
				}
				//  右下
				omega.posX = 0;
				omega.posY = 0;
				omega.width = aMainEdgeX % tileWidth;
				omega.height = aMainEdgeY % tileHeight;
				omega.role = 3;
				omega.xOffset = defanceRenderer[0].width;
				omega.yOffset = defanceRenderer[0].height;

				if (null == omega.image || omega.image.isMutable()) {
					imageCache.recordTile(omega);
				}
			}

			return defanceRenderer;
		}
		} catch (Throwable t) {
			// Checked exceptions, including the one for an unsupported view, leave without
			// wrapping.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 设置tile异步加载结果回调类
	 * @param aLis
	 */
	public final void setCallback(Refreshable aLis) {
		// The cache calls this listener when a recorded cell receives its image.
		imageCache.listener = aLis;
	}

	/**
	 * Synchronized, so tiles for this view load one at a time.
	 */
	private synchronized Image loadTileImage(int ob, int oc, boolean aTiledCached) {
		try {
				Image aTileImage = null;
				// Index 0 is the border, so only positive indices load, as stored tile n-1; a
				// cached tile comes straight from the cache.
				if (!imageCache.contains(ob, oc) && ob > 0 && oc > 0) {

					//图片tile block
					String aTispath = mapSource.getMapInfo().getTileUrl(basePath, ob - 1, oc - 1);

					//tile 键名
					String aKeyName = mapSource.getMapInfo().getTileUrl(ob - 1, oc - 1);

					// With aTiledCached set, an absent file returns null without caching anything,
					// so the tile can be requested again later.
					if (aTiledCached == true) {
						if (!FileTask.exists3(aTispath))
							return null;
					}

					pathBuffer[0] = aTispath;

					ResourceStream stream = null;
					try {
						MapInfo infoModelCitymapbean = mapSource.getMapInfo();
						ResourceStream decoder;
						// Modes 0 and 5 use XorImageStream, modes 1, 3 and 4 pass the mode to
						// CryptInputStream, and any other mode opens without a decoder.
						switch (infoModelCitymapbean.encryptionMode) {
							case 0:
								decoder = new XorImageStream(mapSource.supportsEncryption());
								break;

							case 1:
								decoder = new CryptInputStream(1, infoModelCitymapbean.contentId, infoModelCitymapbean.contentKeyId);
								break;

							case 3:
								decoder = new CryptInputStream(3, infoModelCitymapbean.contentId, infoModelCitymapbean.contentKeyId);
								break;
							case 4:
								decoder = new CryptInputStream(4, infoModelCitymapbean.contentId, infoModelCitymapbean.contentKeyId);
								break;
							case 5:
								decoder = new XorImageStream(mapSource.supportsEncryption());
								break;
							default:
								decoder = null;
								break;
						}

						stream = ResourceReader.openResource(aTispath, aKeyName, decoder, layerType, tileSetId);
					} catch (InvalidVersionException e) {
						// The update prompt appears only on the first version mismatch; stream
						// stays null and the tile falls through to the missing-stream branch.
						if (!App.versionMismatch) AppContext.instance.promptUpdate(true);
						App.versionMismatch = true;
					}

					try {
						// Entries beyond the cache's reach around this tile are dropped first,
						// freeing slots before putImage would have to empty the whole cache.
						imageCache.evictOutside(ob, oc);

						if (stream == null || stream.hasNoStream()) {
							// A missing stream yields the shared placeholder when the map has at
							// least one real column and row; otherwise the image stays null.
							if ((this.maxTileX > 2 && this.maxTileY > 2)) {
								if (placeholderImage == null)
									placeholderImage = ImageUtil.createPlaceholderImage(tileWidth, tileHeight);
								aTileImage = placeholderImage;
							}
						} else {
							try {
								aTileImage = ImageUtil.createImage(stream);
							} catch (final Exception f) {
								// A decode failure is logged and shown, and the tile still gets
								// the placeholder.
								Log.logAndShowException("load Image Error!", f);

								if (this.placeholderImage == null)
									placeholderImage = ImageUtil.createPlaceholderImage(tileWidth, tileHeight);
								aTileImage = placeholderImage;
							}
						}

						//加入缓存
						imageCache.putImage(ob, oc, aTileImage);
					} catch (Exception e) {
						e.printStackTrace();
						Log.logException("load Image Err", e);
						throw e;
					} finally {
						// The stream is closed on every path, including a rethrown exception.
						if (stream != null) {
							stream.close();
						}
					}

				} else {
					aTileImage = imageCache.getImage(ob, oc);
				}

				return aTileImage;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Raises notifying while blocking in waitForIdle. putImage calls the listener only while the
	 * flag is down, though a put with tracking on lowers it again.
	 */
	public final void flush() {
		imageCache.notifying = true;
		visibilityGrid.waitForIdle();
		imageCache.notifying = false;
	}


	////////

	private Image getTileImage(int aTileX, int aTileY) {
		// A locked view never loads: it returns the cached image or null.
		if (locked) {
			if (imageCache.contains(aTileX, aTileY))
				return imageCache.getImage(aTileX, aTileY);
			else
				return null;
		}
		// A tile whose slot is still pending calls TileLoader2.pauseFor before the cache is
		// checked.
		if (!visibilityGrid.isIdle() && visibilityGrid.containsSlot(aTileX, aTileY)) {
			TileLoader2.pauseFor(visibilityGrid);
		}

		if (imageCache.contains(aTileX, aTileY))
			return imageCache.getImage(aTileX, aTileY);
		else
			return loadTileImage(aTileX, aTileY, false);
	}

	/**
	 * Drops the shared placeholder; TileImageCache.clear calls this, so the next missing tile
	 * creates a fresh one.
	 */
	static Image clearPlaceholder(TileMapView view, Image image) {
		view.placeholderImage = null;
		return null;
	}

	/**
	 * Lets other classes load a tile through the synchronized loader.
	 */
	static Image requestTileImage(TileMapView view, int aTileX, int aTileY, boolean aTiledCached) {
		return view.loadTileImage(aTileX, aTileY, aTiledCached);
	}

	//不声明即抛出受检异常
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
