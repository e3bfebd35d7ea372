/*
 * Fills a rectangle in one of three ways: a translucent overlay through LineUtil, ARGB strips
 * drawn from a cached pixel buffer (with faded top and bottom edges when the gradient is allowed
 * and the area is tall), or a plain opaque fill. The static gradientEnabled switch applies to
 * every instance. rowBuffer and the two edge images belong to each instance and are rebuilt only
 * when the width or the color changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GradientBackground {
    private static boolean gradientEnabled = true;
    /**
     * Strip height in pixels, shared by all instances; each gradient edge is two strips tall.
     */
    private static int stripHeight = 8;
    private Image bottomGradient;
    private int[] rowBuffer;
    private Image topGradient;
    private boolean useGradient;
    private boolean translucent;
    private int color = 0xd0ffffff;
    
    public static void setGradientEnabled(boolean enable) {
        gradientEnabled = enable;
    }
    
    private GradientBackground(boolean allowGradient) {
        this.useGradient = allowGradient;
    }
    
    public GradientBackground(boolean enable, boolean translucent) {
        this.useGradient = enable;
        this.translucent = translucent;
    }
    
    /**
     * The gradient is allowed, and translucency is set only by DeviceInfo flag 64.
     */
    public GradientBackground(int x, int y, int width, int height, boolean transp) {
        this(true);
        if(DeviceInfo.getInstance().hasFlag(64)) {
            this.translucent = true;
        }
    }
    
    public final void setPalette(int value) {
        this.color = 0xc0e0e0e0;
    }
    
    public final void paint(Graphics g, int x, int y, int width, int height) {
        int savedColor = g.getColor();
        if(this.translucent) {
            LineUtil.paintOverlay(g, this.color);
            g.fillRect(x, y, width, height);
        } else if(gradientEnabled) {
            int temp = 0;
            g.setColor(this.color & 16777215);
            // An area that starts above the top is filled opaque from row 0 to its bottom, with no
            // gradient; for example, y -10 with height 30 fills 20 rows.
            if(y < 0) {
                if((temp = y + height) > 0) {
                    g.setColor(this.color & 16777215);
                    g.fillRect(x, 0, width, temp);
                }
                g.setColor(savedColor);
                return;
            } else {
                int stripCount = height / stripHeight;
                // The gradient needs more than four strips, so with a strip height of 8 the area
                // must be at least 40 pixels tall.
                if(this.useGradient&& stripCount > 4) {
                    int bufferHeight = stripHeight << 1;
                    if(this.rowBuffer == null || this.rowBuffer.length != width * bufferHeight) {
                        this.rowBuffer = new int[width * bufferHeight];
                    }
                    // rowBuffer[0] holds the color the images were built from, and a newly
                    // allocated buffer reads 0, so a width change leads to a rebuild.
                    if(this.color != this.rowBuffer[0]) {
                        int row;
                        int energy;
                        for(row = 0; row < stripHeight; ++row) {
                            for(int col = 0; col < width; ++col) {
                                this.rowBuffer[col + width * row] = this.color;
                            }
                        }
                        row = stripHeight;
                        // Shift binds more loosely than subtraction, so the gap between the
                        // color's alpha and full opacity is divided by 8. For 0xd0ffffff the gap
                        // 0x2F000000 gives 0x05E00000, and rows 8 to 15 get alpha 0xd0, 0xd5, 0xdb
                        // and so on up to 0xf9.
                        int delta = -16777216 - (this.color & -16777216 ) >>> 3;
                        int tint = 0;
                        while(row < bufferHeight) {
                            energy = this.color + (delta * tint & -16777216 );
                            for(int col = 0; col < width; ++col) {
                                this.rowBuffer[col + width * row] = energy;
                            }
                            ++row;
                            ++tint;
                        }
                        this.topGradient = Image.createRGBImage(this.rowBuffer, width, bufferHeight, true);
                        // Transform 3 (Sprite.TRANS_ROT180) turns the strip upside down, so the
                        // bottom edge mirrors the top.
                        this.bottomGradient = Image.createImage(this.topGradient, 0, 0, width, bufferHeight, 3);
                    }
                    g.drawImage(this.topGradient, x, y, 20);
                    // The opaque middle fills the space between the two 16-pixel edge images,
                    // using the color set above without its alpha.
                    g.fillRect(x, y + (stripHeight << 1), width, height - (stripHeight << 2));
                    g.drawImage(this.bottomGradient, x, y + height - (stripHeight << 1), 20);
                } else {
                    // Without the gradient, the alpha is cut to its top two bits; for example,
                    // 0xd0 becomes 0xc0.
                    int effective = this.color & 0xc0ffffff;
                    int size = width * stripHeight;
                    // This path needs only one strip of pixels, so a buffer left by the gradient
                    // path is reallocated.
                    if(this.rowBuffer == null || this.rowBuffer.length != size) {
                        this.rowBuffer = new int[size];
                    }
                    // The width test keeps rowBuffer[0] from being read on an empty array.
                    if(width != 0 && effective != this.rowBuffer[0]) {
                        for(int i = 0; i < this.rowBuffer.length; ++i) {
                            this.rowBuffer[i] = effective;
                        }
                    }
                    int j;
                    for(j = 0; j < stripCount; ++j) {
                        g.drawRGB(this.rowBuffer, 0, width, x, y + stripHeight * j, width, stripHeight, true);
                    }
                    int rest;
                    // Draws the rows left below the last full strip; for example, height 30 draws
                    // three strips of 8 and then 6 rows.
                    if((rest = height % stripHeight) != 0) {
                        g.drawRGB(this.rowBuffer, 0, width, x, y + stripHeight * j, width, rest, true);
                    }
                }
            }
        } else {
            // Dropping the buffer forces a rebuild if the gradient is turned on again.
            this.rowBuffer = null;
            g.setColor(this.color & 16777215);
            g.fillRect(x, y, width, height);
        }
        g.setColor(savedColor);
    }
}
