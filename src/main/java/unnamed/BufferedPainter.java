/*
 * Paints subclass content directly, or, when a one-time probe finds image support, into off-screen
 * images that are reused until the cache key changes. draw checks the key, then drawCached builds
 * a plain image and an optional focused image once, and blits the one that matches the focus flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BufferedPainter {
    private boolean withHighlight;
    private Object cacheKey;
    private Image cachedImage;
    private Image highlightImage;
    /**
     * This is shared by all painters and set by the first drawCached call; if image creation
     * throws before it is set, the probe runs again on the next call.
     */
    private static int alphaSupport = -1; //-1=unknown,0=no,1=yes

    public BufferedPainter(boolean withHighlight) {
        this.withHighlight = withHighlight;
    }

    protected abstract void paintContent(int x,int y,boolean do_paint_focus,Graphics g);

    public final void clearCache() {
        cachedImage = null;
        highlightImage = null;
    }

    public final void draw(Object cacheKey,boolean do_paint_focus,Graphics g,
                           int x,int y,int width,int height)
    {
        // A null key on either side always counts as a change, so passing null rebuilds the images
        // on every call.
        if (this.cacheKey==null || cacheKey==null || !this.cacheKey.equals(cacheKey)) {
            clearCache();
            this.cacheKey = cacheKey;
        }
        drawCached(do_paint_focus, g, x,y,width,height);
    }

    public final void drawCached(boolean do_paint_focus,Graphics g,
                           int x,int y,int width,int height)
    {
        try {
            if (alphaSupport==-1) {
                Image test = Image.createImage(10,10);
                if (test instanceof ImageWrapper && ((ImageWrapper) test).isReady()) {
                    alphaSupport=1;
                }
                else {
                    alphaSupport=0;
                }
            }
            if (alphaSupport==0) {
                paintContent(x,y,do_paint_focus,g);
            }
            else {
            if (cachedImage==null) {
                // The image is sized by the first call after a clear; a later change of width or
                // height alone keeps reusing this image.
                cachedImage = Image.createImage(width,height);
                paintContent(0,0,false,cachedImage.getGraphics());
                if (withHighlight) {
                    highlightImage = Image.createImage(width,height);
                    paintContent(0,0,true,highlightImage.getGraphics());
                }
            }
            if (do_paint_focus && highlightImage!=null) {
                g.drawImage(highlightImage,x,y,Graphics.TOP|Graphics.LEFT);
            }
            else {
                g.drawImage(cachedImage,x,y,Graphics.TOP|Graphics.LEFT);
            }
            }
        }
        catch (Exception error) {
            // After a failure nothing stays cached, so the next call paints the images again.
            cachedImage=null;
            highlightImage=null;
        }
    }
}
