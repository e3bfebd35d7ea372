package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Allows to draw graphics with alpha-channel.
 * Auto-detects what display format do we need on the device and adjust drawing accordingly.
 */
public final class ImageCanvas
{
	/**
	 * Capacity of the recorded-color ring. Once more than 6 colors are recorded, the oldest slot
	 * is overwritten.
	 */
	private static final int TRANSPARENT_COLOR_MAX = 6;

	/** Image we draw on */
	private Image image;
	/** Graphics context of the image */
	private Graphics graphics;
	/**
	 * Graphics wrapper that identify capability of the device to draw with alpha-channel
	 * (can be null if not supported)
	 */
	private AlphaGraphics wrapper;
	/** Colors drawn with alpha, kept to restore their alpha when the image is built */
	private int transparentColors[] = new int[TRANSPARENT_COLOR_MAX];
	/**
	 * Keeps counting past the array length, so readers clamp it with Math.min and writers take it
	 * modulo the length.
	 */
	private int transparentCount;

	/** Graphics color */
	private int color = 0xFF000000;

	/**
	 * Does current graphics support alpha-channel?
	 */
	private boolean nativeAlpha = false;

	/**
	 * Create an empty image of the given size
	 */
	public ImageCanvas(int width, int height)
	{
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		// Only an AlphaGraphics context can report native alpha. Otherwise wrapper stays null and
		// toImage rebuilds the image from recorded colors.
		if (graphics instanceof AlphaGraphics)
		{
			wrapper = (AlphaGraphics) graphics;
			nativeAlpha = wrapper.hasNativeAlpha();
		}
	}
	
	/**
	 * Clear whole image with transparency
	 */
	public final void clear()
	{
		// Alpha 0x01 is not opaque, so without native alpha the fill takes the recording path and
		// black is later given alpha 0x01.
		setAlphaColor(0x01000000);
		fillRect(0, 0, image.getWidth(), image.getHeight());
	}
	
	/**
	 * Change color to use
	 */
	public final void setColor(int rgbColor)
	{
		graphics.setColor(rgbColor);
		// A plain RGB color resets to opaque, so later draws skip the row sampling.
		color = 0xFF000000;
	}

	/**
	 * Set color to use for the following draw operations.
	 * This is ARGB color version.
	 */
	public final void setAlphaColor(int argbColor)
	{
		// Only the alpha byte is kept here. The RGB part goes to the graphics context.
		color = (argbColor & 0xFF000000);
		graphics.setColor(argbColor);
	}

	/**
	 * Draw line
	 */
	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		if (nativeAlpha || color==0xFF000000)
			graphics.drawLine(x1, y1, x2, y2);
		else
		{
			// Samples one row before and after drawing. The first changed pixel gives the RGB
			// actually drawn. Nothing is recorded if the shape misses that row or draws over
			// identical pixels.
			int row0[] = getRow(y1);
			graphics.drawLine(x1, y1, x2, y2);
			int row1[] = getRow(y1);
			int newColor = firstDifference(row0, row1);
			if (newColor != -1)
				recordTransparentColor(newColor);
		}
	}

	/**
	 * Fill rectangle
	 */
	public final void fillRect(int x, int y, int width, int height)
	{
		// Row y is sampled because the fill starts at the top edge.
		if (nativeAlpha || color==0xFF000000)
			graphics.fillRect(x, y, width, height);
		else
		{
			int row0[] = getRow(y);
			graphics.fillRect(x, y, width, height);
			int row1[] = getRow(y);
			int newColor = firstDifference(row0, row1);
			if (newColor != -1)
				recordTransparentColor(newColor);
		}
	}

	/**
	 * Fill rounded rectangle
	 */
	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (nativeAlpha || color==0xFF000000)
			graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		else
		{
			int row0[] = getRow(y);
			graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
			int row1[] = getRow(y);
			int newColor = firstDifference(row0, row1);
			if (newColor != -1)
				recordTransparentColor(newColor);
		}
	}

	/**
	 * Draw arc outline (0, 360: an ellipse)
	 */
	public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		int y2 = y + 2;
		if (nativeAlpha || color==0xFF000000)
			graphics.drawArc(x, y, width, height, startAngle, arcAngle);
		else
		{
			int row0[] = getRow(y2);
			graphics.drawArc(x, y, width, height, startAngle, arcAngle);
			int row1[] = getRow(y2);
			int newColor = firstDifference(row0, row1);
			if (newColor != -1)
				recordTransparentColor(newColor);
		}
	}

	/**
	 * Fill arc (0, 360: an ellipse)
	 */
	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (nativeAlpha || color==0xFF000000)
			graphics.fillArc(x, y, width, height, startAngle, arcAngle);
		else
		{
			int row0[] = getRow(y + 2);
			graphics.fillArc(x, y, width, height, startAngle, arcAngle);
			int row1[] = getRow(y + 2);
			int newColor = firstDifference(row0, row1);
			if (newColor != -1)
				recordTransparentColor(newColor);
		}
	}

	/**
	 * Get this image, converted to an RGB image with the recorded
	 * transparent colors unless alpha is supported natively.
	 */
	public final Image toImage()
	{
		if (nativeAlpha)
			return image;
		
		int width = image.getWidth();
		int height = image.getHeight();
		int[] imageRGB = new int[width * height];
		image.getRGB(imageRGB, 0, width, 0, 0, width, height);

		// The count is clamped because transparentCount can exceed the array length.
		int count = Math.min(transparentCount, transparentColors.length);
		for (int i = 0; i < imageRGB.length; i++)
		{
			for (int j = 0; j < count; j++)
			{
				// Matching is by RGB only, so any pixel with a recorded RGB gets that entry's
				// alpha.
				if ((imageRGB[i] & 0x00FFFFFF) == (transparentColors[j] & 0x00FFFFFF))
				{
					imageRGB[i] = transparentColors[j]; 
				}
			}
		}
		image = Image.createRGBImage(imageRGB, width, height, true);

		return image;
	}

	/**
	 * Records a color with the current alpha unless its RGB is already recorded, in which case the
	 * first alpha for that RGB is kept.
	 */
	private void recordTransparentColor(int newColor)
	{
		// Don't accept repetetive calls
		int count = Math.min(transparentCount, transparentColors.length);
		for (int j = 0; j < count; j++)
		{
			if ((newColor & 0x00FFFFFF) == (transparentColors[j] & 0x00FFFFFF))
			{
				return;
			}
		}
		// newColor has no alpha byte, so OR combines the two. For example, the 7th color lands in
		// slot 7 % 6 = 1.
		transparentColors[transparentCount % transparentColors.length] = color | newColor;
		transparentCount++;
	}

	/**
	 * Reads one full-width row of the image.
	 */
	private int[] getRow(int y)
	{
		int width = image.getWidth();
		int[] result = new int[width];
		image.getRGB(result, 0, width, 0, y, width, 1);
		return result;
	}

	/**
	 * Returns the RGB of the first differing pixel, or -1 if none differs. Masked values never
	 * exceed 0xFFFFFF, so -1 cannot collide with a color.
	 */
	private static int firstDifference(int[] row0, int[] row1)
	{
		for (int i = 0; i < row0.length; i++)
		{
			if (row0[i] != row1[i])
			{
				return row1[i] & 0x00FFFFFF;
			}
		}
		return -1;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//
	// Static methods
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Create a mutable image of the given size
	 */
	public static Image createImage(int width, int height)
	{
		return Image.createImage(width, height);
	}
	
	// Scan line buffer for grayscale drawing
	private static int[] scanLine = null;
	/**
	 * drawRGB takes no anchor, so the anchor is turned into a top-left position first.
	 * ImageWrapper images are drawn directly without conversion.
	 */
	public static void drawGrayscaleImage(Graphics g, Image image, int x, int y, int anchor)
	{
		if (image instanceof ImageWrapper)
		{
			g.drawImage(((ImageWrapper)image).getImage(), x, y, anchor);
			return;
		}
		// adjust to image dimension
		int aw = image.getWidth();
		int ah = image.getHeight();
		if ((anchor & Graphics.VCENTER) > 0)
		{
			y -= ah / 2;
		}
		else if ((anchor & Graphics.BOTTOM) > 0)
		{
			y -= ah;
		}
		if ((anchor & Graphics.HCENTER) > 0)
		{
			x -= aw / 2;
		}
		else if ((anchor & Graphics.RIGHT) > 0)
		{
			x -= aw;
		}

		// The shared buffer only grows and is reused across calls.
		if (scanLine == null || scanLine.length < aw)
			scanLine = new int[aw];
		for (int y1 = 0; y1 < ah; y1++)
		{
			image.getRGB(scanLine, 0, image.getWidth(), 0, y1, image.getWidth(), 1);
			for (int i = 0; i < aw; i++)
			{
				// The green byte is copied into all three channels and alpha is kept. For example,
				// 0xFF336699 becomes 0xFF666666.
				scanLine[i] = (scanLine[i] & 0xFF000000) 
					| (((scanLine[i] >>> 8) & 0xFF) << 16)
					| (((scanLine[i] >>> 8) & 0xFF) << 8)
					|  ((scanLine[i] >>> 8) & 0xFF);
			}
			g.drawRGB(scanLine, 0, aw, x, y + y1, aw, 1, true);
		}
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor, boolean isColor)
	{
		if (isColor)
		{
			g.drawImage(image, x, y, anchor);
		}
		else
		{
			// handle grey scale
			drawGrayscaleImage(g, image, x, y, anchor);
		}
	}
}
