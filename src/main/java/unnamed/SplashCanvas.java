package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that paints a white background, an image loaded from url centered on it, and,
 * when text is set, a black line of text below the image or near the top. Pressing any key calls
 * notify on the canvas, waking a thread that waits on its monitor.
 */
public final class SplashCanvas extends Canvas {
    private String url;
    private int centerX;
    private int centerY;
    private String text;

    public SplashCanvas(String title, String url) {
        this.setFullScreenMode(true);
        this.url = url;
        // The center is taken once, after full-screen mode is set, so later size changes are not
        // picked up.
        this.centerX = this.getWidth() / 2;
        this.centerY = this.getHeight() / 2;
        this.text = null;
    }

    protected final void paint(Graphics graphics) {
        Image image = IconLoader.loadIcon(this.url, false);
        graphics.setColor(16777215);
        // Doubling the centers gives the fill size; an odd width loses one pixel, e.g. width 241
        // gives center 120 and fill width 240.
        graphics.fillRect(0, 0, this.centerX << 1, this.centerY << 1);

        int textY = 32;
        if(image != null) {
            // 1 | 2 is HCENTER | VCENTER, so the image's center sits on the screen center.
            graphics.drawImage(image, this.centerX, this.centerY, 1 | 2);
            // Text starts 38 pixels below the image's lower edge, e.g. center 160 and image height
            // 100 give 248; without an image it stays at 32.
            textY = this.centerY + image.getHeight() / 2 + 38;
        }

        if(this.text != null) {
            graphics.setColor(0);
            // 1 | 16 is HCENTER | TOP, so textY is the top of the text.
            graphics.drawString(this.text, this.centerX, textY, 1 | 16);
        }

    }

    protected final void keyPressed(int keyCode) {
        // notify needs the canvas monitor, hence the synchronized block.
        synchronized(this) {
            this.notify();
        }
    }
}
