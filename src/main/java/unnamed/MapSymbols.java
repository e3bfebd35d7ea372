package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Symbols used to draw the pointer, the track and the snap circles on the map.
 * Creates images based on the selected symbol size level and pointer size.
 *
 */
public final class MapSymbols implements SettingListener {
	
	
	/** The shared instance that listens to property changes. */
	private static MapSymbols instance;

	
	/** Color of the pointer; set via preferences */
	public static int pointerColor = 0xFFA040;
	/** Scaling factor for the pointer shapes */
	public static float pointerScale = 1f;
	/** Current track line width */
	public static int trackPenWidth = 3;
	/** Track line color */ 
	public static int[] trackColors = {0xA0F020F0};
	/** Spur line color */
	public static int[] spurColors = {0xA0F020F0};
	/** The color of the shadow around the symbols */
	public static int shadowColor = 0xa0000000 | GuiMaster.themeColor;

	
	/** Track line width for the first pen size option */
	private static int trackPenSmall =  3;
	/** Track line width for the second pen size option */
	private static int trackPenMedium = 5;
	/** Track line width for the third pen size option */
	private static int trackPenLarge =  7;
	/** The arm length of the cross symbol */
	private static int symbolRadius = 11;
	/** The snap circle inner radius */
	private static int innerRadius = 10;
	/** The snap circle outer radius */
	private static int outerRadius = 12;
	/** The symbol cache object */
	private static AffineTransform cache;
	
	/** The width of the cross symbol arms. */
	public static int symbolWidth = 3;
	/** Half the width of the pointer image. */
	public static int symbolHalfWidth = 1;

	/** 0,1,2, see MapSymbols.configure() */
	private static int sizeLevel = 0;
	/** The pointer image */
	public static Image pointerImage;
	/** The track point image */
	public static Image trackImage;
	/** The arrow image */
	public static Image arrowImage;
	/** The arrow shape, scaled by pointerScale */
	public static ArrowShape arrowShape;
	/** The navigation pen shape; null unless trk.navigation is 0 or 1 */
	public static ShapeSprite penShape;
	/** The style for the track. */
	public static TriangleShape trackStyle;
	/** The tile grid */
	public static MapAnchorSprite tileGrid;
	/** Size dependent offset, set in rebuildSymbols() */
	private static int pivotOffset = 0;
	/**
	 * Mask of 11 by 6 pixels, as passed to createMaskImage. 0 is transparent and a value n takes
	 * colors[n - 1].
	 */
	private static byte[] arrowMask = new byte[] {
		0, 0, 0, 0, 2, 2, 2, 0, 0, 0, 0,
		0, 0, 0, 2, 2, 1, 2, 2, 0, 0, 0,
		0, 0, 2, 2, 1, 1, 1, 2, 2, 0, 0,
		0, 2, 2, 1, 1, 1, 1, 1, 2, 2, 0,
		2, 2, 1, 1, 1, 1, 1, 1, 1, 2, 2,
		2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2
	};
	/**
	 * Mask of 13 by 7 pixels, used for size levels 1 and 2.
	 */
	private static byte[] iconMask = new byte[] {
		0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0,
		0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0,
		0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0,
		0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
	};

	
	/**
	 * Releases the cache, the images and shapes and the instance.
	 */
	public static void reset() {
		// After this, rebuildSymbols does nothing until configure runs again. Colors, widths and
		// scale keep their values.
		cache = null;
		pointerImage = null;
		trackImage = null;
		arrowImage = null;
		arrowShape = null;
		penShape = null;
		trackStyle = null;
		tileGrid = null;
		instance = null;
	}
	
	
	/**
	 * Returns the one instance of this class.
	 * Creates the instance on first call.
	 */
	private static MapSymbols getInstance() {
		if (instance == null) instance = new MapSymbols();
		return instance;
	}

	
	/**
	 * Defines the symbol properties, creates the cache and builds the symbols
	 * for the given size level.
	 * @param symbolLevel 0=small, 1=medium, 2=large.
	 */
	public static void configure(int symbolLevel) {
		MapSymbols instance = MapSymbols.getInstance();
		
		PropertyManager.getInstance().defineProperty("trk.pen.size",
		"0", new PropertyInfo(
			256,
			3,
			2,
			"Track-Liniendicke",
			new OptionField(OptionLabels.thicknessLevels),
			"Track-Liniendicke",
			instance));
		// Applies the stored value to the static fields right after the property is defined,
		// before the symbols are built.
		instance.onSettingChanged("trk.pen.size");
		
		PropertyManager.getInstance().defineProperty("pointer.size", "0", new PropertyInfo(
			258,
			3,
			2,
			"Zeigergrösse",
			new OptionField(new String[] {"Normal", "Groß", "Sehr Groß"}),
			"Zeigergrösse",
			instance));
		// This triggers rebuildSymbols, which on the first call returns early because the cache is
		// still null. The real build happens below.
		instance.onSettingChanged("pointer.size");

		PropertyManager.getInstance().defineProperty("trk.color", "0", new PropertyInfo(
			258,
			5,
			2,
			"Trackfarbe",
			null,
			"Trackfarbe",
			instance));
		instance.onSettingChanged("trk.color");
		
		PropertyManager.getInstance().defineProperty("spur.color", "3", new PropertyInfo(
			258,
			5,
			2,
			"Spurfarbe",
			null,
			"Spurfarbe",
			instance));
		instance.onSettingChanged("spur.color");

		PropertyManager.getInstance().defineProperty("pointer.color", "5", new PropertyInfo(
			256,
			5,
			2,
			"Zeigerfarbe",
			null,
			"Zeigerfarbe",
			instance));
		instance.onSettingChanged("pointer.color");

		if (MapSymbols.cache == null) {
			MapSymbols.cache = new AffineTransform();
		}
		// The level must be set before rebuilding, since rebuildSymbols switches on it.
		MapSymbols.sizeLevel = symbolLevel;
		
		MapSymbols.rebuildSymbols();
		
		// Levels other than 0, 1 and 2 build no images, so pointerImage keeps its previous value.
		symbolHalfWidth = MapSymbols.pointerImage.getWidth() / 2;
	}
	
	
	/**
	 * Recreates the images, shapes and sizes for the current size level.
	 * Called after changes in the symbol size.
	 */
	private static void rebuildSymbols() {
		// Without a cache, i.e. before configure or after reset, nothing is built.
		if (MapSymbols.cache == null) return;	// Not configured yet

		switch (MapSymbols.sizeLevel) {
			case 0:
				MapSymbols.trackImage = createCircleImage(16, GuiMaster.defaultColors[0], shadowColor);
				MapSymbols.pointerImage = createCircleImage(16, shadowColor, shadowColor);
				MapSymbols.arrowImage = MapSymbols.createMaskImage(arrowMask, new int[] {0xFFFD7B1C, 0xFFFFFFFF}, 11, 6);
				// Shape points are scaled when built. At pointerScale 1.5, 30 becomes 45, -12
				// becomes -18 and 26 becomes 39.
				MapSymbols.arrowShape = new ArrowShape(
					new int[] {
						(int) (30f * pointerScale), (int) (0f * pointerScale),
						(int) (-12f * pointerScale), (int) (26f * pointerScale), (int) (-12f * pointerScale), (int) (-26f * pointerScale)
					}
				);
				try {
					// If reading the property fails, penShape keeps its previous value.
					int navMode = PropertyManager.getInstance().getPropertyInt2("trk.navigation");
					if ((navMode == 0) || (navMode == 1)) {
						MapSymbols.penShape = new ShapeSprite(
							new int[] {
								(int) (12f * pointerScale), (int) (0f * pointerScale),
								(int) (-3f * pointerScale), 0,
								(int) (-7f * pointerScale), (int) (10f * pointerScale),
								(int) (-7f * pointerScale), (int) (-10f * pointerScale),
								0, 0
							}, (int) (15f * pointerScale)
						);
					} else {
						MapSymbols.penShape = null;
					}
				} catch (Exception ignored) {
				}

				MapSymbols.symbolWidth = 3;

				MapSymbols.symbolRadius = 7;
				MapSymbols.trackStyle = new TriangleShape();
				MapSymbols.tileGrid = new MapAnchorSprite(144, 25);

				MapSymbols.innerRadius = 10;
				MapSymbols.outerRadius = 12;
				trackPenSmall = 3;
				trackPenMedium = 5;
				trackPenLarge = 7;
				MapSymbols.getInstance().onSettingChanged("trk.pen.size");
				MapSymbols.pivotOffset = 30;
			break;
			case 1:
				MapSymbols.trackImage = createCircleImage(24, GuiMaster.defaultColors[0], shadowColor);
				MapSymbols.pointerImage = createCircleImage(24, shadowColor, shadowColor);

				MapSymbols.arrowImage = MapSymbols.createMaskImage(iconMask, new int[] {0xFFFD7B1C, 0xFFFFFFFF}, 13, 7);
				MapSymbols.arrowShape = new ArrowShape(
					new int[] {
						(int) (36f * pointerScale), 0,
						(int) (-12f * pointerScale), (int) (33f * pointerScale), (int) (-12f * pointerScale), (int) (-33f * pointerScale)
					}
				);
				try {
					int navMode = PropertyManager.getInstance().getPropertyInt2("trk.navigation");
					if ((navMode == 0) || (navMode == 1)) {
						MapSymbols.penShape = new ShapeSprite(
							new int[] {
								(int) (16f * pointerScale), 0,
								(int) (-5f * pointerScale), 0,
								(int) (-10f * pointerScale), (int) (15f * pointerScale),
								(int) (-10f * pointerScale), (int) (-15f * pointerScale),
								0, 0
							}, (int) (22f * pointerScale)
						);
					} else {
						MapSymbols.penShape = null;
					}
				} catch (Exception ignored) {
				}

				MapSymbols.symbolWidth = 5;
				MapSymbols.symbolRadius = 11;
				MapSymbols.trackStyle = new TriangleShape();
				MapSymbols.tileGrid = new MapAnchorSprite(144, 25);

				MapSymbols.innerRadius = 14;
				MapSymbols.outerRadius = 16;

				// Larger levels widen the pen options and re-apply the stored choice so
				// trackPenWidth picks up the new width. Level 0 restores 3, 5 and 7.
				trackPenSmall = 5;
				trackPenMedium = 7;
				trackPenLarge = 13;
				MapSymbols.getInstance().onSettingChanged("trk.pen.size");
				MapSymbols.pivotOffset = 46;
			break;
			case 2:
				MapSymbols.trackImage = createCircleImage(32, GuiMaster.defaultColors[0], shadowColor);
				MapSymbols.pointerImage = createCircleImage(32, shadowColor, shadowColor);

				MapSymbols.arrowImage = MapSymbols.createMaskImage(iconMask, new int[] {0xFFFD7B1C, 0xFFFFFFFF}, 13, 7);
				MapSymbols.arrowShape = new ArrowShape(
					new int[] {
						(int) (54f * pointerScale), 0,
						(int) (-18f * pointerScale), (int) (50f * pointerScale), (int) (-18f * pointerScale), (int) (-50f * pointerScale)
					}
				);
				try {
					int navMode = PropertyManager.getInstance().getPropertyInt2("trk.navigation");
					if ((navMode == 0) || (navMode == 1)) {
						MapSymbols.penShape = new ShapeSprite(
							new int[] {
								(int) (24f * pointerScale), 0,
								(int) (-8f * pointerScale), 0,
								(int) (-15f * pointerScale), (int) (22f * pointerScale),
								(int) (-15f * pointerScale), (int) (-22f * pointerScale),
								0, 0
							}, (int) (33f * pointerScale)
						);
					} else {
						MapSymbols.penShape = null;
					}
				} catch (Exception ignored) {
				}

				MapSymbols.symbolWidth = 7;
				MapSymbols.symbolRadius = 15;
				MapSymbols.trackStyle = new TriangleShape();
				MapSymbols.tileGrid = new MapAnchorSprite(144, 25);

				trackPenSmall = 5;
				trackPenMedium = 9;
				trackPenLarge = 13;
				MapSymbols.getInstance().onSettingChanged("trk.pen.size");

				MapSymbols.innerRadius = 18;
				MapSymbols.outerRadius = 21;

				MapSymbols.pivotOffset = 46;
		}
	}


	/**
	 * Returns the symbol size for the current size level.
	 */
	public static int getSymbolSize() {
		// Levels 1 and 2 share the same size.
		if (MapSymbols.sizeLevel == 0) {
			return 15;
		}
		return 23;
	}

	
	/**
	 * mask.length must equal width * height, and every mask value must be at most colors.length.
	 */
	private static Image createMaskImage(byte[] mask, int[] colors, int width, int height) {
		int[] destRaster = new int[mask.length];
		for (int i = 0; i < destRaster.length; i++) {
			if (mask[i] == 0) continue;
			destRaster[i] = colors[mask[i] - 1];
		}
		return Image.createRGBImage(destRaster, width, height, true);
	}


	
	/**
	 * Creates a filled circle image with a border.
	 * @param size The image width and height
	 * @param objectColor The fill color
	 * @param borderColor The border color
	 * @return An image that represents a circle.
	 */
	private static Image createCircleImage(int size, int objectColor, int borderColor) {
		final ImageCanvas canvas = new ImageCanvas(size, size);

		canvas.clear();

		// Paint the object.
		canvas.setAlphaColor(objectColor);
		// size - 1 keeps the arc inside the size by size image.
		canvas.fillArc(0, 0, size - 1, size - 1, 0, 360);

		// Paint the border
		if (objectColor == borderColor) {
			// The alpha byte is masked off for the outer ring. The full ARGB border is applied to
			// the inner ring only when fill and border differ.
			canvas.setColor(0x00ffffff & borderColor);
			canvas.drawArc(0, 0, size - 1, size - 1, 0, 360);
			canvas.drawArc(1, 1, size - 3, size - 3, 0, 360);
		} else {
			canvas.setColor(0x00ffffff & borderColor);
			canvas.drawArc(0, 0, size - 1, size - 1, 0, 360);
			canvas.setAlphaColor(borderColor);
			canvas.drawArc(1, 1, size - 3, size - 3, 0, 360);
		}

		return canvas.toImage();
	}
	
	
	/**
	 * Draws a thick line.
	 */
	public static void drawBox(Graphics g, int cx, int cy, int rx, int ry, int width) {
		LineUtil.drawThickLine(g, cx, cy, rx, ry, width);
	}
	
	
	/**
	 * Draws the two snap circles around the given point in the current color.
	 */
	public static void drawCircles(Graphics g, int x, int y) {
		g.drawArc(x - innerRadius, y - innerRadius, 2 * innerRadius, 2 * innerRadius, 0, 360);
		g.drawArc(x - outerRadius, y - outerRadius, 2 * outerRadius, 2 * outerRadius, 0, 360);
	}

	/** Draws the cross symbol with the arm for the given direction highlighted. */
	public static void drawArrow(Graphics g, int midX, int midY, int dir) {
		int r = symbolRadius;
		int w = symbolWidth;
		g.setColor(shadowColor);
		// Each bar is 2r + 1 pixels long and centred. With r 11 and w 5, the horizontal bar spans
		// midX - 11 to midX + 11 and midY - 2 to midY + 2.
		g.fillRect(midX - r, midY - (w / 2), (r << 1) + 1, w);
		g.fillRect(midX - (w / 2), midY - r, w, (r << 1) + 1);
		g.setColor(0xFFFD7B1C);
		// 1 highlights the upper arm, 2 the left, 5 the right and 6 the lower. Any other value
		// leaves only the shadow cross.
		switch (dir) {
		case 1:
			g.fillRect(midX - (w / 2), midY - r, w, r - (w / 2));
			break;
		case 2:
			g.fillRect(midX - r, midY - (w / 2), r - (w / 2), w);
			break;
		case 5:
			g.fillRect(midX + (w / 2) + 1, midY - (w / 2), r - (w / 2) + 1, w);
			break;
		case 6:
			g.fillRect(midX - (w / 2), midY + (w / 2) + 1, w, r - (w / 2) + 1);
			break;
		}
	}


	/**
	 * Updates the symbol settings when a property changes.
	 * @param propertyKey The key of the property that was modified.
	 */
	public final void onSettingChanged(String propertyKey) {
		try {
			if (propertyKey.equals("trk.pen.size")) {
				// Values outside 0 to 2 leave the width unchanged; the same applies to
				// pointer.size below.
				switch (PropertyManager.getInstance().getPropertyInt2(propertyKey)) {
					case 0:
						MapSymbols.trackPenWidth = trackPenSmall;
					break;
					case 1:
						MapSymbols.trackPenWidth = trackPenMedium;
					break;
					case 2:
						MapSymbols.trackPenWidth = trackPenLarge;
					break;
				}
			} else if (propertyKey.equals("trk.color")) {
				trackColors[0] = PropertyManager.getInstance().getPropertyColor2(propertyKey);
			} else if (propertyKey.equals("spur.color")) {
				spurColors[0] = PropertyManager.getInstance().getPropertyColor2(propertyKey);
			} else if (propertyKey.equals("pointer.color")) {
				// Only the RGB part of the stored color is kept.
				pointerColor = PropertyManager.getInstance().getPropertyColor2(propertyKey) & 0x00ffffff;
			} else if (propertyKey.equals("pointer.size")) {
				switch (PropertyManager.getInstance().getPropertyInt2(propertyKey)) {
					case 0:
						MapSymbols.pointerScale = 1f;
					break;
					case 1:
						MapSymbols.pointerScale = 1.5f;
					break;
					case 2:
						MapSymbols.pointerScale = 2f;
					break;
				}
				// Shapes are scaled at build time, so a new scale needs a rebuild.
				MapSymbols.rebuildSymbols();
			}
		} catch (Exception e) {
			// On failure the previous settings stay in effect.
			Log.logException("MapSymbols.propertyChanged", e);
		}
	}


	/** Returns the symbol cache. */
	static AffineTransform getCache() {
		return cache;			
	}


	/** Returns a circle image of the given size. */
	static Image createImage(int sizex, int sizeb, int symbolLevel) {
		// sizeb and symbolLevel are ignored, and sizex is used for both width and height.
		return MapSymbols.createCircleImage(sizex, 0xA0FFFFFF, 0xDDDDDD);
	}

		
}
