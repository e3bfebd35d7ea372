package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 瓦片图片缓存<br>
 * 1 取相应图片<br>
 * 2 加入缓存<br>
 * 3 清除超出范围的缓存<br>
 * 记录的瓦片加载完成后通知回调<br>
 */
public final class TileImageCache {

	// 保存slot{column,row,sequence}
	private final int[][] tileKeys;
	// 保存image per slot
	private final Image[] tileImages;


	// 等待图片的瓦片记录
	private LayoutCell[] tileRecords;

	// 记录写入位置
	private int recordIndex;
	// 加载序号
private int loadSequence;

	public Refreshable listener;

	private int cacheWidth;
	private int cacheHeight;

	// 通信
	boolean notifying;
	private final TileMapView owner;

	/**
	 * 新建图片缓存表
	 * @param aStoreCnt  初始存储容量
	 */
	public TileImageCache(TileMapView aOwner, int aStoreCnt,int aCWidth,int aCHeight) {
		owner = aOwner;
		// Column -1 marks a free slot. Lookups scan every slot linearly.
		tileKeys = new int[aStoreCnt][3];
		tileImages = new Image[aStoreCnt];
		this.cacheWidth = aCWidth;
		this.cacheHeight = aCHeight;

		for (int i = 0; i < tileKeys.length; i++) {
			tileKeys[i][0] = -1;
			tileKeys[i][1] = -1;
			tileKeys[i][2] = -1;
		}
	}


	public final synchronized void setTrackingEnabled(boolean aKind) {
		// Replaces the record array, which drops all earlier records.
		tileRecords = (aKind != false) ? new LayoutCell[tileImages.length] : null;
	}

	/**
	 * 加入原始瓦片 只记录最新符合条件的
	 * @param aTileInfo
	 */
	public final synchronized void recordTile(LayoutCell aTileInfo) {
		// Works as a ring buffer: once full, the oldest record is overwritten.
		if (null != tileRecords) {
			tileRecords[recordIndex % tileRecords.length] = aTileInfo;
			recordIndex++;
		}
	}

	/**
	 * Adds a cell to the cache. If a cell for these grid positions already
	 * exists, nothing changes. Otherwise, the new cell is put into a free
	 * slot; if there is none, the cache is emptied first.
	 * @param aTileX
	 * @param aTileY
	 * @param aTileImage
	 */
	public final synchronized void putImage(int aTileX, int aTileY, Image aTileImage) {
		// A duplicate key returns at once and keeps the image already stored. Otherwise the last
		// free slot found is used.
		int s = -1;
		for (int i = 0; i < tileKeys.length; i++) {
			// 先尝试找相同的
			if (tileKeys[i][0] == aTileX && tileKeys[i][1] == aTileY)
				return;

			// 再找空的
			if (tileKeys[i][0] == -1)
				s = i;
		}

		if (s != -1) {
			tileKeys[s][0] = aTileX;
			tileKeys[s][1] = aTileY;
			tileKeys[s][2] = loadSequence++;

			tileImages[s] = aTileImage;

			// 一致性,record表中可以标记已加载的
			if (null != tileRecords) {
				for (int i = 0; i < tileRecords.length; i++) {
					if ((null != tileRecords[i] && tileRecords[i].column == aTileX) && tileRecords[i].row == aTileY) {
						tileRecords[i].image = aTileImage;
						tileRecords[i] = null;
					// 通知数据层数据准备好了
						if (false == notifying) {
							if (null != listener)
								listener.refresh();

						// 通知一次就可以了
							notifying = true;
						}
					}
				}

				//通知 结束标记
				notifying = false;
			}
		} else {
			// 过期全部清空
			for (int i = 0; i < tileKeys.length; i++) {
				// With no free slot, everything is dropped. The recursive call then finds free
				// slots, so it recurses only once.
				tileKeys[i][0] = -1;
				tileKeys[i][1] = -1;
				tileKeys[i][2] = -1;

				tileImages[i] = null;
			}

			// 再次加入
			putImage(aTileX, aTileY, aTileImage);
		}
	}

	/**
	 * Gets the image for the specified grid position, if available.
	 * @return the cached image, or null if none exists
	 */
	public final synchronized Image getImage(int aTileX, int aTileY) {
		for (int i = 0; i < tileKeys.length; i++) {
            if (tileKeys[i][0] == aTileX && tileKeys[i][1] == aTileY)
                    return tileImages[i];
		}

		return null;
	}

	public final synchronized boolean evictOutside(int aMainX, int aMainY) {
		boolean aEntryCleared = false;

		for (int i = 0; i < tileKeys.length; i++) {
			if (tileKeys[i][0] != -1) {
				// Keeps only keys strictly inside ±(cache size-1). Example: width 2 around column
				// 5 keeps columns 4..6.
				if (tileKeys[i][0] >= aMainX + this.cacheWidth ||
						tileKeys[i][0] <= aMainX - this.cacheWidth ||
						tileKeys[i][1] >= aMainY + this.cacheHeight ||
						tileKeys[i][1] <= aMainY - this.cacheHeight) {
					aEntryCleared = true;
					tileKeys[i][0] = -1;
					tileKeys[i][1] = -1;

					tileImages[i] = null;
				}
			}
		}

		return aEntryCleared;
	}



	/**
	 * 清除当前缓存过期信息
	 */
	public final synchronized void clear() {
		notifying = false;

		for (int i = 0; i < tileKeys.length; i++) {
			tileKeys[i][0] = -1;
			tileKeys[i][1] = -1;
			tileKeys[i][2] = -1;

			// Clearing the cache also drops the owner's placeholder image.
			TileMapView.clearPlaceholder(owner, null);
			tileImages[i] = null;
		}
	}

	/**
	 * 是否已缓存该瓦片
	 * @param aTileX
	 * @param aTileY
	 * @return
	 */
	public final synchronized boolean contains(int aTileX, int aTileY) {
		for (int i = 0; i < tileKeys.length; i++) {
			if ((tileKeys[i][0] == aTileX) &&
					(tileKeys[i][1] == aTileY)) {
				return true;
			}
		}

		return false;
	}
}
