/*
 * Shows a scrollable, rotatable map assembled from tile cells, and turns key presses and pointer
 * drags into origin changes. Input arrives through scrollStep, navigate and the drag handlers,
 * which compute a new origin and call scrollTo. An anchor request reaches run through setAnchor,
 * and run fetches the tile cells from tileMap. A load may be split across two run passes, the
 * second posted to the UI thread. paintFocus draws the tiles, rotated or pixel-enlarged, followed
 * by the arrow, the edge marker and the pointer box. A static renderLock keeps painting out while
 * run rebuilds tiles in its second pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView extends MapView2 implements Runnable, Refreshable,
		SettingListener {

	private MapInfo mapInfo;
	/**
	 * While set, paintFocus draws nothing until every tile slot holds an image, then clears the
	 * flag.
	 */
	public boolean awaitingImages;

	private TileMapView tileMap;

	/**
	 * Tile cells currently shown; null means nothing is loaded, and paintFocus then paints the
	 * overlay or a black screen instead.
	 */
	private LayoutCell[] tiles;

	/**
	 * Scratch arrays reused on every paint, so pointer and tile positions are transformed without
	 * allocating.
	 */
	private int[] intPoint = new int[2];
	private float[] floatPoint = new float[2];

	private int scrollSpeed;

	/**
	 * Last direction requested through navigate, before remapping for rotation; -1 after an
	 * unknown direction. paintFocus uses it for the arrow.
	 */
	private int moveDirection;

	/**
	 * Pointer position in map coordinates; paintFocus treats 0 on either axis as "no pointer".
	 */
	private int pointerX;

	private int pointerY;

	/**
	 * Anchor requested by setAnchor and read by run, which may run later on the UI thread.
	 */
	private int anchorX2;

	private int anchorY2;

	private long lastScrollTime;

	/**
	 * True while run rebuilds tiles under renderLock; drags and the scroll timer are held back
	 * meanwhile.
	 */
	private boolean busy;
	/**
	 * Set by setAnchor and cleared when run finishes, so only one anchor update runs at a time;
	 * navigate returns -1 while it is set.
	 */
	private boolean updating;

	private boolean showCursor;

	private boolean autoNext;
	private boolean active = true;

	public boolean showDirection;
	
	private Image buffer = null;
	private int[] scaledRow = null;
	private int[] rowPixels = null;

	/**
	 * Static, so it is shared by every MapView: run takes it with the view as owner, and
	 * paintFocus only tries it, with the Graphics as owner.
	 */
	private final static LoadingLock renderLock = new LoadingLock();

	private AffineTransform rot90;
	private AffineTransform rot180;
	private AffineTransform rot270;

	private int dragStartX = -1;
	private int dragStartY = -1;
	private Focusable overlay;
	/**
	 * True between the run pass that starts a background load and the pass posted to the UI thread
	 * that finishes it.
	 */
	private boolean preloaded;
	/**
	 * Lets auto-next fire only once per arrival at an edge; it is rearmed by any run that ends
	 * away from the edge.
	 */
	private boolean readyForNext;

	public MapView(MapDescriptor mapData, Focusable overlay) {
		super(mapData);

		rot90 = new AffineTransform();
		rot180 = new AffineTransform();
		rot270 = new AffineTransform();
		// The rotations pivot on the screen centre; setSize renews them for a new screen size.
		pivotRotations();

		this.mapData = mapData;
		mapInfo = this.mapData.getMapInfo();

		int height = screenHeight;
		int width = screenWidth;

		// Each property registers this view as its listener, so later changes arrive through
		// onSettingChanged.
		PropertyManager.getInstance().defineProperty(
				"map rotation",
				"0",
				new PropertyInfo(80, 3, 2, 
						null, new OptionField(OptionLabels.directionCount), 
						"Drehrichtungen der Karte", this));

		// Only rotation and auto-next are applied here, because the blocking branch of
		// onSettingChanged calls tileMap, which is still null. Blocking is read directly when
		// tileMap is built below.
		onSettingChanged("map rotation");

		String blocking = "false";
		if (DeviceInfo.isVendor(1)) {
			blocking = "true";
		}

		PropertyManager.getInstance().defineProperty(
				"map blocking",
				blocking,
				new PropertyInfo(16, 
						2, 2, 
						null, null, "Blockierendes Laden von Bildern", this));

		PropertyManager.getInstance().defineProperty(
				"map next",
				"false",
				new PropertyInfo(16, 
						2, 2, 
						null, null, "Autom. Kartenwechsel", this));
		
		onSettingChanged("map next");

		this.overlay = overlay;

		// With square tiles the view is made square on the longer screen side, so a rotated map
		// still fills the screen; for example, 240x320 becomes 320x320.
		if (mapInfo.tiledWidth == mapInfo.tiledHeight) {

			if (height > width) {
				width = height;
			} else {
				height = width;
			}

			landscape = true;
		} else {
			landscape = false;
		}

		HeadingTracker.setOrientation(0);

		boolean isTiled = mapInfo.tiledColumns != 0 || mapInfo.tiledRows != 0;

		// Loading is non-blocking only for a tiled map with the blocking property off.
		tileMap = new TileMapView(width, height,
				isTiled,
				!PropertyManager.getInstance()
						.getPropertyBoolean("map blocking")
						&& isTiled, mapData);

		tileMap.setCallback(this);
	}

	public final void setMapData(MapDescriptor mapData) {
		setMap(mapData, 0);

	}

	/**
	 * reset clears mapData and mapInfo first, so both are taken from the new descriptor
	 * afterwards.
	 */
	public final synchronized void setMap(final MapDescriptor mapData, final int orientation) {


		this.animated = false;

		reset();

		this.mapData = mapData;
		mapInfo = mapData.getMapInfo();

		// The map is never smaller than the screen; a map 200 pixels high on a 320-pixel screen
		// counts as 320 high.
		mapHeight = mapData.mapHeight < screenHeight ? screenHeight
				: mapData.mapHeight;
		mapWidth = mapData.mapWidth < screenWidth ? screenWidth : mapData.mapWidth;

		if (mapInfo.tiledWidth == mapInfo.tiledHeight) {

			if (screenHeight > screenWidth) {
				tileMap.viewWidth = screenHeight;
			} else {
				tileMap.viewHeight = screenWidth;
			}

			landscape = true;
		} else {
			landscape = false;
			tileMap.viewWidth = screenWidth;
			tileMap.viewHeight = screenHeight;
		}

		HeadingTracker.setOrientation(orientation);

		boolean isTiled = (mapInfo.tiledColumns != 0 || mapInfo.tiledRows != 0);

		tileMap.configure(isTiled,
				!PropertyManager.getInstance().getPropertyBoolean("map blocking") && isTiled,
				mapData);

		tileMap.setCallback(this);

	}

	/**
	 * Sets the three rotations to pivot on the current screen centre.
	 */
	private void pivotRotations() {
		rot90.setRotation((float) Math.toRadians(90.0), screenWidth / 2,
				screenHeight / 2);
		rot180.setRotation((float) Math.toRadians(180.0), screenWidth / 2,
				screenHeight / 2);
		rot270.setRotation((float) Math.toRadians(270.0), screenWidth / 2,
				screenHeight / 2);
	}

	@Override
	public final synchronized void setSize(int width, int height) {
		
		if (mapData != null) {

			mapInfo = mapData.getMapInfo();
			int currXKoord = getOriginX();
			int currYKoord = getOriginY();

			configure(width, height, mapData);

			pivotRotations();

			if (mapInfo.tiledWidth == mapInfo.tiledHeight) {

				if (screenHeight > screenWidth) {
					tileMap.viewWidth = screenHeight;
					tileMap.viewHeight = screenHeight;
				} else {
					tileMap.viewWidth = screenWidth;
					tileMap.viewHeight = screenWidth;
				}

				landscape = true;
			} else {
				landscape = false;
				tileMap.viewWidth = screenWidth;
				tileMap.viewHeight = screenHeight;
			}

			// Non-square tiles cannot be rotated to cover a larger view, so that size is refused.
			if ((tileMap.tileHeight != tileMap.tileWidth)
					&& (tileMap.tileHeight < tileMap.viewHeight || tileMap.tileWidth < tileMap.viewWidth)) {
				updating = false;
				throw new IllegalArgumentException(
						"Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
			} else {
				try {
					scrollTo(currXKoord, currYKoord, false);
				} catch (Exception e) {
					e.printStackTrace();
					Log.logAndShowException("0057 set map Anchor failed!", e);
				} finally {
					updating = false;
				}
			}

		}
	}


	public final void refresh() {
		onStateChanged(1);

	}

	/**
	 * Called for each property defined in the constructor; an unknown key is ignored.
	 */
	public final synchronized void onSettingChanged(String key) {

		if (key.equals("map rotation")) {
			HeadingTracker.setOrientationType(PropertyManager.getInstance()
					.getPropertyInt2(key));
		} else if (key.equals("map blocking")) {
			tileMap.setEnabled(PropertyManager.getInstance()
					.getPropertyBoolean(key));
		} else if (key.equals("map next")) {
			autoNext = PropertyManager.getInstance().getPropertyBoolean(key);
		}

	}

	public final void scrollToAndWait(int anchorX, int anchorY, boolean preload)
			throws InterruptedException {
		
		waitToScrollTo(anchorX, anchorY);

		if (preload) {
			tileMap.flush();
		}
	}

	/**
	 * Tries up to 40 times and sleeps 50 ms after each refusal, so it gives up after about two
	 * seconds without reporting failure.
	 */
	public final void waitToScrollTo(int anchorX2, int anchorY2) throws InterruptedException {
		
		for (int i = 0; i < 40; i++) {
			if (scrollTo(anchorX2, anchorY2, true)) {
				break;
			} else {
				Thread.sleep(50);
			}
		}

	}

	/**
	 * Converts the coordinate to map pixels, scales it by the map's factors and scrolls there, but
	 * returns the unscaled point. For example, with scaleX 0.5 the point x 400 scrolls to x 200
	 * and is returned as 400.
	 */
	public final int[] getScreenPosition(Coordinate destination) {

		if (destination != null && mapData != null) {
			int[] destXyPoint = mapData.toXyPoint2(destination);

			int currTargetXPoint = (int) (destXyPoint[0] * mapInfo.scaleX);
			int currTargetYPoint = (int) (destXyPoint[1] * mapInfo.scaleY);

			scrollTo(currTargetXPoint, currTargetYPoint, false);

			return destXyPoint;

		}
		return null;
	}

	public final boolean tryScrollTo(int anchorX2, int anchorY2) {
		boolean scrollTo = scrollTo(anchorX2, anchorY2, false);
		return scrollTo;
	}

	public final void resetPointer(int anchorX2, int anchorY2) {
		pointerX = 0;
		pointerY = 0;
	}

	public final void onScroll(int anchorX2, int anchorY2, boolean forceVisible) {
		pointerX = anchorX2;
		pointerY = anchorY2;
		showCursor = forceVisible;
	}

	/**
	 * Returns false without doing anything while an earlier update is still running. Otherwise run
	 * executes on the calling thread, and its finally block clears updating again.
	 */
	public final boolean setAnchor(int anchorX2, int anchorY2) {
		
		if (!updating) {

			updating = true;
				
			this.anchorX2 = anchorX2;
			this.anchorY2 = anchorY2;

			run();

			return true;
		}

		return false;
	}

	public final synchronized void reset() {
		offsetX = 0;
		offsetY = 0;

		tiles = null;

		mapInfo = null;
		mapData = null;

		if (tileMap != null) {
			tileMap.invalidate();
		}

		App.collectGarbage();

		setZoom(1);
		clearBuffers();
	}

	public final synchronized boolean hasTiles() {
		if (tiles != null) {
			return true;
		}

		return false;
	}

	/**
	 * Hook for subclasses. run fires 1 after an anchor is applied directly, 2 when a background
	 * load starts, 3 when it completes, and 4 when auto-next reaches an edge.
	 */
	public void onStateChanged(int status) {

	}

	public final boolean isBusy() {
		return !tileMap.locked;
	}


	public final boolean isZoomable() {
		return busy;
	}

	public final boolean isAtEnd() {
		return tileMap.isEmpty();
	}

	/**
	 * The step size grows by 2 with each call made within a second of the last recorded one, up to
	 * 32; a pause of more than a second drops it back to 2. Five quick presses thus move 2, 4, 6,
	 * 8 and 10 pixels.
	 */
	public final int scrollStep(int direction, int amount) {

		long currTime = System.currentTimeMillis();
		long timeDiff = currTime - lastScrollTime;

		// scrolling speeds up while keys are repeated within a second
		if (timeDiff > 1000) {
			scrollSpeed = 2;
		} else {
			if (scrollSpeed < 32) {
				scrollSpeed = 2 + scrollSpeed;
			}
		}

		// The time is not recorded while tiles are being rebuilt, so a press during a rebuild does
		// not count toward the speed-up.
		if (!busy) {
			lastScrollTime = currTime;
		}

		return navigate(direction, scrollSpeed);

	}

	/**
	 * The first event after a press only records the start point. During a drag (pause set) the
	 * move is skipped while an update runs or while it is within 4 pixels (squared distance 16).
	 * Each applied move restarts from the current pointer, so later moves are relative.
	 */
	private boolean dragTo(int pointerX, int pointerY, boolean pause) {


		if (dragStartX < 0) {
			dragStartX = pointerX;
		}

		if (dragStartY < 0) {
			dragStartY = pointerY;
		}

		if (pause) {
			if (updating || busy){
				return false;
			}
			else {
			if(16 >= MathUtil.squaredDistance(dragStartX, dragStartY, pointerX, pointerY)){
				return false;
			}
			}
		}

		int currXKoord = getOriginX();
		int currYKoord = getOriginY();

		int xDiff = 0;
		int yDiff = 0;

		// orientations: 0 none, 3 rotated 180, 5 rotated 90, 6 rotated 270
		switch (HeadingTracker.getOrientation()) {
		// Deltas are negated so the map follows the finger; for quarter turns the screen axes swap
		// onto the map axes.
		case 0:
			xDiff = -1 * (pointerX - dragStartX);
			yDiff = -1 * (pointerY - dragStartY);
			break;
		case 3:
			xDiff = 1 * (pointerX - dragStartX);
			yDiff = 1 * (pointerY - dragStartY);
			break;
		case 5:
			yDiff = 1 * (pointerX - dragStartX);
			xDiff = -1 * (pointerY - dragStartY);
			break;
		case 6:
			yDiff = -1 * (pointerX - dragStartX);
			xDiff = 1 * (pointerY - dragStartY);
			break;
		}

		// Integer division, so at zoom 3 a 2-pixel drag moves nothing.
		xDiff = xDiff / MapView2.zoom;
		yDiff = yDiff / MapView2.zoom;
		


		// Each step is capped at 50 map pixels. At orientation 0 and zoom 2, a drag from x 100 to
		// x 260 gives -160 / 2 = -80, clamped to -50.
		if (yDiff > 50) {
			yDiff = 50;
		} else if (yDiff < -50) {
			yDiff = -50;
		}

		if (xDiff > 50) {
			xDiff = 50;
		} else if (xDiff < -50) {
			xDiff = -50;
		}

		int newX = currXKoord + (xDiff);
		int newY = currYKoord + (yDiff);

		dragStartX = pointerX;
		dragStartY = pointerY;

		try {
			scrollTo(newX, newY, false);
		} catch (Exception e) {
		}

		return true;

	}

	public final boolean onPointerDragged(int x, int y) {

		return dragTo(x, y, true);

	}

	public final boolean onPointerReleased(int x, int y) {
		
		// Cleared first so the final movement on release is always applied, even if an update was
		// still marked as running.
		updating = false;
		
		return dragTo(x, y, false);

	}

	public final boolean onPointerPressed(int x, int y) {
		dragStartX = -1;
		dragStartY = -1;

		return true;
	}

	/**
	 * Despite its name, yDiff is the requested direction. It is remapped for the current rotation,
	 * then the origin moves by scrollSpeed along that axis. Returns 1 after a scroll, 0 for an
	 * unknown direction, and -1 while updating or when scrollSpeed is -1. For example, up (1) at
	 * orientation 5 becomes left (2), so x shrinks.
	 */
	public final int navigate(int yDiff, int scrollSpeed) {


		if (updating) {
			return -1;
		}
		this.moveDirection = yDiff;

		if (scrollSpeed != -1) {

			int realDirection;

			final int orientation = HeadingTracker.getOrientation();

			int currXKoord = getOriginX();
			int currYKoord = getOriginY();

			int newY = currYKoord;
			int newX = currXKoord;

			realDirection = yDiff;

			// directions: 1 up, 2 left, 5 right, 6 down; mapped onto the rotated map
			switch (realDirection) {
			case 1:

				switch (orientation) {
				case 3:
					yDiff = 6;
					break;
				case 5:
					yDiff = 2;
					break;
				case 6:
					yDiff = 5;
					break;
				}

				this.showDirection = true;

				break;
			case 2:

				switch (orientation) {
				case 3:
					yDiff = 5;
					break;
				case 5:
					yDiff = 6;
					break;
				case 6:
					yDiff = 1;
					break;
				}

				this.showDirection = true;

				break;
			case 5:

				switch (orientation) {
				case 3:
					yDiff = 2;
					break;
				case 5:
					yDiff = 1;
					break;
				case 6:
					yDiff = 6;
					break;
				}

				this.showDirection = true;

				break;

			case 6:

				switch (orientation) {
				case 3:
					yDiff = 1;
					break;
				case 5:
					yDiff = 5;
					break;
				case 6:
					yDiff = 2;
					break;
				}

				this.showDirection = true;

				break;

			default:
				this.moveDirection = -1;
				return 0;
			}

			switch (yDiff) {
			case 1:
				newY = currYKoord - scrollSpeed;
				break;
			case 6:
				newY = currYKoord + scrollSpeed;
				break;
			case 2:
				newX = currXKoord - scrollSpeed;
				break;
			case 5:
				newX = currXKoord + scrollSpeed;
				break;
			default:
				return 0;
			}


			try {
				scrollTo(newX, newY, false);
			} catch (Exception e) {
			}

			return 1;

		}

		return -1;

	}

	public final void onShow() {


		run();

	}

	/**
	 * In its first pass run checks, through tileMap.isPassable, whether the tiles at the start
	 * position must load in the background. If so it marks preloaded, reports 2, posts itself to
	 * the UI thread and returns early. The second pass, or a direct call, builds the tile cells
	 * under the object lock and applies the anchor through the superclass. It then reports 1 or 3
	 * and handles auto-next at the map edges.
	 */
	public void run() {

		try {

			load: {
				if (active && !preloaded) {

					int anchorX = anchorX2;
					int anchorY = anchorY2;

					boolean loadLater;

					if (tileMap.locked) {
						loadLater = false;
					} else {
						int startX = anchorX2;
						int startY = anchorY2;

						int anchorEndX = anchorX + screenWidth;
						int anchorEndY = anchorY + screenHeight;

						if (anchorEndX < tileMap.mapWidth) {
							startX = anchorX;
						}

						if (anchorEndY < tileMap.mapHeight) {
							startY = anchorY;
						}

						// In landscape the start is moved back by sideOffset along the longer
						// screen side, but never below 0.
						if (landscape) {
							if (screenHeight > screenWidth) {
								startX = (startX > sideOffset) ? startX
										- sideOffset
										: 0;
							} else {
								startY = (startY > sideOffset) ? startY
										- sideOffset
										: 0;
							}
						}

						loadLater = tileMap.isPassable(startX + offsetX, startY
								+ offsetY, false);
					}

					if (loadLater) {
						// tiles are loaded in the background, finish on the UI thread
						preloaded = true;
						
						onStateChanged(2);

						GuiMaster.runOnUiThread(this);

						break load;
					}
				}

				int anchorX = anchorX2;
				int anchorY = anchorY2;

				try {
					synchronized (this) {

						// Tiles are rebuilt only once animation is on, or when the anchor matches
						// cellKey; after that animated stays on until setMap clears it.
						if (animated || (anchorX ^ anchorY) == cellKey) {

							animated = true;

							int anchorEndX = anchorX + screenWidth;
							int anchorEndY = anchorY + screenHeight;

							if (anchorEndX < tileMap.mapWidth) {
								anchorX2 = anchorX;
							}

							if (anchorEndY < tileMap.mapHeight) {
								anchorY2 = anchorY;
							}

							int startX;
							int startY;

							if (landscape) {
								if (screenHeight > screenWidth) {
									startX = anchorX2 - sideOffset;

									if (shiftAmount == 0 && offsetX < 0) {
										startX = 0;
									}

									startY = anchorY2;
								} else {
									startY = anchorY2 - sideOffset;

									if (shiftAmount == 0 && offsetY < 0) {
										startY = 0;
									}

									startX = anchorX2;
								}
							} else {
								startX = anchorX2;
								startY = anchorY2;
							}

							// In the posted pass the static lock is taken so paintFocus skips full
							// repaints, and the old array is dropped so getTiles builds a new one.
							if (preloaded
									&& tileMap.isPassable(startX + offsetX,
											startY + offsetY, true)) {

								renderLock.acquire(this);

								busy = true;

								tiles = null;
							}

							tiles = tileMap.getTiles(startX + offsetX, startY
									+ offsetY, tiles);

							busy = false;
						}

						super.setAnchor(anchorX2, anchorY2);

					}
				} catch (Exception e) {
					throw e;

				} finally {

					// The finally block clears busy and updating even when getTiles throws.
					renderLock.release(this);

					busy = false;
					updating = false;

				}

				updating = false;

				if (active) {

					if (preloaded) {
						onStateChanged(3);
					}
					else {
						onStateChanged(1);
					}

				}
				preloaded = false;
			}

			// At an edge, event 4 fires only if readyForNext is set. Staying at the edge then
			// keeps it cleared, so the event fires once per arrival.
			if (active && autoNext
					&& (clippedX || clippedY || anchorX2 <= 0 || anchorY2 <= 0)) {

				if (readyForNext) {
					if (autoNext) {
						onStateChanged(4);
						readyForNext = false;
					}
				}
				return;
			}

			readyForNext = true;

		} catch (Exception e) {
			updating = false;
			Log.logAndShowException("0057 set map Anchor failed!", e);
		}

	}

	/**
	 * Returns null when the superclass anchor is still at (0,0), which is treated as "no position
	 * yet".
	 */
	public final Coordinate getLocation() {
		if (anchorX == 0 && anchorY == 0) {
			return null;
		}

		if (mapData != null) {
			Coordinate location = mapData.toCoordinate2(getOriginX(),
					getOriginY());
			return location;
		}

		return null;
	}

	/**
	 * Draws the tiles into an image covering the central 1/scale of the screen. With a 240x320
	 * screen and scale 2 the buffer is 120x160, and drawing is shifted by (-60,-80) so that region
	 * lands in it. It returns null when skipIfIncomplete is set and tiles are still missing. A
	 * null buffer argument reuses the view's own buffer while its size matches.
	 */
	public final synchronized Image render(int scale, boolean skipIfIncomplete,
			Image buffer, boolean persist) {

		int orientation = HeadingTracker.getOrientation();

		int scaledWidth = MapView.screenWidth / scale;
		int scaledHeight = MapView.screenHeight / scale;

		int left = (MapView.screenWidth - scaledWidth) / 2;
		int top = (MapView.screenHeight - scaledHeight) / 2;

		LayoutCell[] tiles = this.tiles;

		if (skipIfIncomplete) {
			if (tiles != null && tileMap.hasMissingTiles()) {
				return null;
			}
		}

		if (buffer == null) {
			if (this.buffer == null || this.buffer.getWidth() != scaledWidth
					|| this.buffer.getHeight() != scaledHeight) {
				this.buffer = ImageCanvas.createImage(scaledWidth, scaledHeight);
			}
			buffer = this.buffer;
		}

		Graphics g = buffer.getGraphics();

		int prevColor = g.getColor();

		boolean onshow = false;
		if (GuiMaster.forceActive && MapView2.zoom == 1) {
			onshow = true;
			LineUtil.onShow();
		}

		OrientedGraphics persistedGraphics = null;

		boolean isPersisted = false;

		// When an OrientedGraphics is given and persist is off, orientation is set to 0 and tiles
		// are drawn unrotated.
		if (!persist && g instanceof OrientedGraphics) {
			persistedGraphics = (OrientedGraphics) g;

			if (orientation != 0) {
				HeadingTracker.getOrientationOffset(orientation);

				isPersisted = true;
				orientation = 0;
			}

		}

		if (tiles != null) {

			if (tileMap.gridSize == 0
					&& (orientation != 0 || landscape)) {
				LayoutCell.arrange(tiles, MapView.screenWidth, MapView.screenHeight,
						MapView.sideOffset, orientation, landscape);
			}

			for (int count = 0; count < tiles.length; count++) {

				LayoutCell tile = tiles[count];
				if (tile == null) {
					continue;
				}

				if (scale != 1) {
					// translate is cumulative in MIDP, so subtracting the current translation
					// makes the offset absolute at (-left,-top).
					g.translate(-left - g.getTranslateX(), -top - g.getTranslateY());
				}

				if (tile.image != null) {


					if (tileMap.gridSize != 0) {
						g.drawImage(tile.image, tile.xOffset,
								tile.yOffset, 0);
					} else {
						g.drawRegion(tile.image, tile.posX, tile.posY,
								tile.width, tile.height, orientation,
								tile.xOffset, tile.yOffset,
								0);	
					}
					

				} else {

					drawPlaceholder(g, tile, orientation);
					g.setColor(prevColor);
				}

			}
		}

		// LineUtil.onHide runs only if onShow ran above and the orientation was not reset for an
		// OrientedGraphics.
		if ((persistedGraphics != null && isPersisted) || !onshow) {
		} else {
			LineUtil.onHide();
		}

		return buffer;
	}

	/**
	 * Drops the zoom buffer and its row arrays together, so the next zoomed paint allocates them
	 * at the right size.
	 */
	private synchronized void clearBuffers() {
		if (buffer != null) {
			buffer = null;
			rowPixels = null;
			scaledRow = null;
		}
	}

	/**
	 * Paints white bars of sideOffset width on a portrait-layout map turned a quarter: on the top
	 * and bottom of a tall screen, on the left and right of a wide one.
	 */
	public static void drawBorders(Graphics g) {
		int orientation = HeadingTracker.getOrientation();
		if (!landscape && (orientation == 6 || orientation == 5)) {
			g.setColor(0xFFFFFF);
			if (screenWidth < screenHeight) {
				g.fillRect(0, 0, screenWidth, sideOffset);
				g.fillRect(0, screenHeight - sideOffset - 1, screenWidth,
						screenHeight);
			} else {
				g.fillRect(0, 0, sideOffset, screenHeight);
				g.fillRect(screenWidth - sideOffset, 0, screenWidth,
						screenHeight);
			}

		}
	}

	/**
	 * Fills a missing tile with light grey and draws a grid whose spacing is the longer screen
	 * side / 25. On a 320-pixel screen that is 12, and lines stop half a cell (6) before the far
	 * edge. Width and height swap for quarter turns.
	 */
	private static void drawPlaceholder(Graphics g, LayoutCell tile,
			int orientation) {

		int selectedHeight;
		int selectedWidth;
		int squaredSpaceW;
		int squaredSpace;

		selectedHeight = tile.height;
		selectedWidth = tile.width;

		if (orientation == 5 || orientation == 6) {
			selectedHeight = tile.width;
			selectedWidth = tile.height;
		}


		g.setColor(0xFFDDDDDD);

		g.fillRect(tile.xOffset, tile.yOffset, selectedWidth, selectedHeight);

		g.setColor(0xFFB0B0B0);

		if (MapView.screenHeight > MapView.screenWidth) {
			squaredSpace = MapView.screenHeight / 25;
		} else {
			squaredSpace = MapView.screenWidth / 25;
		}

		squaredSpaceW = squaredSpace / 2;


		// tempX holds the vertical limit and tempY the horizontal one.
		int tempX = tile.yOffset + selectedHeight - squaredSpaceW;
		int tempY = tile.xOffset + selectedWidth;

		for (int nYCount = tile.yOffset; nYCount < tempX; nYCount += squaredSpace) {

			g.drawLine(tile.xOffset, nYCount, tempY, nYCount);

		}

		for (int nXCount = tile.xOffset; nXCount < tempY
				- squaredSpaceW; nXCount += squaredSpace) {

			g.drawLine(nXCount, tile.yOffset, nXCount, tempX + squaredSpaceW);

		}

	}

	/**
	 * Returns false without drawing when renderLock is held and the clip starts at the top, or
	 * while awaitingImages waits for missing images. Clipped repaints proceed and draw only the
	 * tiles. At zoom 1 tiles are drawn directly and the zoom buffers are freed; above 1, render
	 * output is enlarged by pixel repetition.
	 */
	public final boolean paintFocus(Graphics g) {

		if (!renderLock.tryAcquire(g) && g.getClipY() == 0) {
			return false;
		}

		LayoutCell[] tiles = null;
		boolean hasTiles = false;

		LayoutCell tile = null;

		int appZoom = MapView2.zoom;

		int orientation = HeadingTracker.getOrientation();

		int prevColor = g.getColor();

		try {

			tiles = this.tiles;
			hasTiles = (tiles != null);

			tile = null;


			if (hasTiles) {
				
				if (awaitingImages) {
					
					for (int count = 0; count < tiles.length; count++) {
						tile = tiles[count];
						if (tile == null || tile.image == null) {
							return false;
						}
					}
					
					awaitingImages = false;
				}
				
				boolean isPersisted = g instanceof OrientedGraphics;
				OrientedGraphics newPersistedGraphics = (isPersisted) ? (OrientedGraphics) g
						: null;

				// With an OrientedGraphics, tiles are drawn unrotated and unzoomed.
				if (newPersistedGraphics != null) {

					if (orientation != 0) {
						HeadingTracker.getOrientationOffset(orientation);
						orientation = 0;
					}

					if (appZoom > 1) {
						appZoom = 1;
					}
				}

				if (tileMap.gridSize == 0
						&& (orientation != 0 || landscape)) {
					LayoutCell.arrange(tiles, MapView.screenWidth, MapView.screenHeight,
							sideOffset, orientation, landscape);
				}

				if (appZoom == 1) {

					clearBuffers();

					int len = tiles.length;
					for (int count = 0; count < len; count++) {

						tile = tiles[count];

						if (tile == null || tile.width <= 0 || tile.height <= 0) {
							continue;
						}

						if (tile.image != null) {

							if (tileMap.gridSize != 0) {
								if (newPersistedGraphics != null) {
									g.drawImage(tile.image, tile.xOffset,
											tile.yOffset, 0);
								}
								else {
									LayoutCell ltile = tile;
									int ltileterm = orientation;
									MapView lthis = this;
										
									floatPoint[0] = ltile.xOffset;
									floatPoint[1] = ltile.yOffset;

									// rotate the tile position around the screen centre
									switch (ltileterm) {
									case 5:
										lthis.rot90.transform(lthis.floatPoint, 0,
												lthis.floatPoint, 0, 1);
										
										floatPoint[0] -= (float) ltile.width;
										break;
									case 3:
										lthis.rot180.transform(lthis.floatPoint, 0,
												lthis.floatPoint, 0, 1);
										
										floatPoint[0] -= (float) ltile.width;
										floatPoint[1] -= (float) ltile.height;
										break;

									case 6:
										lthis.rot270.transform(lthis.floatPoint, 0,
												lthis.floatPoint, 0, 1);
										
										floatPoint[1] -= (float) ltile.height;
										break;
									default:
										break;
									}

									floatPoint = lthis.floatPoint;

									g.drawRegion(tile.image, tile.posX, tile.posY,
											tile.width, tile.height, orientation,
											(int) floatPoint[0], (int) floatPoint[1],
											0);
									
								}
							} else {
								g.drawRegion(tile.image, tile.posX, tile.posY,
										tile.width, tile.height, orientation,
										tile.xOffset, tile.yOffset, 0);
							}

						} else {
							drawPlaceholder(g, tile, orientation);
							g.setColor(prevColor);
						}

					}

				} else {

					int zoom = appZoom;
					Graphics g2 = g;
					MapView that = this;


					Image mapBuffer = null;

					// enlarge the rendered buffer row by row by the zoom factor
					if ((mapBuffer = that.render(zoom, false, null, true)) != null
							&& !(g2 instanceof OrientedGraphics)) {

						int bufferWidth = mapBuffer.getWidth();
						int bufferHeight = mapBuffer.getHeight();

						// The row arrays are reallocated only when the buffer width or the zoom
						// changes.
						if (that.scaledRow == null
								|| that.scaledRow.length != bufferWidth * zoom
								|| that.rowPixels.length != bufferWidth) {
							that.rowPixels = new int[bufferWidth];
							that.scaledRow = new int[bufferWidth * zoom];
						}


						int posY = 0;
						int posX = 0;

						int limX = bufferWidth;
						int limY = bufferHeight;

						int row;
						int[] tile2 = that.scaledRow;
						int[] rowPixels = that.rowPixels;

						for (int ry = 0; ry < limY; ry++) {

							mapBuffer.getRGB(rowPixels, 0, limX, 0, ry, limX, 1);
							posX = 0;

							for (int rx = 0; rx < limX; rx++) {

								row = rowPixels[rx];

								for (int i = 0; i < zoom; i++) {
									tile2[posX + i] = row;
								}

								posX += zoom;

							}

							for (int i = 0; i < zoom; i++) {

								g2.drawRGB(tile2, 0, limX * zoom, 0, posY + i,
										limX * zoom, 1, false);
							}

							posY += zoom;

						}
					}

				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();

			// Every tile's fields are logged before the exception is rethrown; the finally block
			// still restores the colour and releases the lock.
			for (int count = 0; count < tiles.length; count++) {

				if (tiles[count] == null) {
					continue;
				}

				Log.writeLog("Err> "
						+ count
						+ " sc "
						+ MapView2.zoom
						+ "or "
						+ orientation
						+ "img "
						+ tiles[count].image
						+ " "
						+ tiles[count].role
						+ " mX:"
						+ tiles[count].posX
						+ " mY:"
						+ tiles[count].posY
						+ " mXa:"
						+ tiles[count].xOffset
						+ " mYa:"
						+ tiles[count].yOffset
						+ " W:"
						+ tiles[count].width
						+ " H:" + tiles[count].height);

			}
			throw e;

		} finally {

			g.setColor(prevColor);
			renderLock.release(g);
		}

		if (hasTiles) {
			
			// A repaint clipped away from the left edge stops after the tiles, without the arrow,
			// marker or pointer box.
			if (g.getClipX() != 0) {
				return true;
			}


			int anchorViewX = MapView.halfWidth;
			int anchorViewY = MapView.halfHeight;

			// With a shift in effect, the arrow moves off the screen centre by the offset, along
			// the axis and sign that match the rotation.
			if (shiftAmount != 0) {

				switch (orientation) {
				case 0:
					anchorViewY -= offsetY;

					break;
				case 3:
					anchorViewY += offsetY;

					break;
				case 5:
					anchorViewY -= offsetX;

					break;
				case 6:
					anchorViewY += offsetX;

					break;
				}
			}


			if (!tileMap.isEmpty()) {

				if (showDirection) {
					MapSymbols.drawArrow(g, anchorViewX, anchorViewY,
							moveDirection);
				} else {
					MapSymbols.drawArrow(g, anchorViewX, anchorViewY, 0);
				}
			}

			g.setColor(0xFF0000FF);

			// At a clipped edge, a blue line through the centre marks the end, with the label
			// beside it.
			if (clippedX || clippedY) {

				if (clippedX) {
					g.drawLine(anchorViewX, 0, anchorViewX, screenHeight);
				} else {
					g.drawLine(0, anchorViewY, screenWidth, anchorViewY);
				}

				g.drawString("Ende", anchorViewX + 7, anchorViewY + 7,
						Graphics.TOP | Graphics.LEFT);
			}

			if (pointerX > 0 && pointerY > 0) {
				int ptrX = pointerX - getViewX();
				int ptrY = pointerY - getViewY();

				boolean isInView = ptrX >= 0
						&& ptrX <= screenWidth
						&& ptrY >= 0 && ptrY <= screenHeight;

				// The pointer box is drawn only when the pointer is off screen or showCursor was
				// requested; it runs from the view centre to the rotated pointer position.
				if (!isInView || showCursor) {

					g.setColor(MapSymbols.spurColors[0]);

					intPoint[0] = ptrX;
					intPoint[1] = ptrY;

					transformPoint(intPoint);

					MapSymbols.drawBox(g, anchorViewX, anchorViewY,
							intPoint[0], intPoint[1],
							MapSymbols.trackPenWidth);

				}

			}
		} else {

			// The overlay is painted with focus forced on, and its previous focus state is
			// restored afterwards.
			if (this.overlay != null) {
				boolean b = overlay.isFocused();
				overlay.setFocused(true);
				overlay.paintFocus(g);
				overlay.setFocused(b);
			} else {

				g.setColor(0);
				g.fillRect(0, 0, tileMap.viewWidth, tileMap.viewHeight);
			}

		}

		g.setColor(prevColor);

		return true;

	}

	public String toString() {
		return "Map";
	}

	public final boolean isPannable() {
		return true;
	}

}
