/*
 * Paints a white full-screen splash with a centred image and a caption beneath it, with the
 * current height and width appended to the caption. After its first paint it posts itself to the
 * UI thread, so work runs once per arming. work does nothing here and is meant for a subclass, and
 * restartPaint arms the splash again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable
{
  private String imagePath;
  private boolean pendingFirstPaint = true;
  private String caption;

  public SplashScreen(String captionText, String imagePathValue) {
    setFullScreenMode(GuiMaster.fullDisplay);
    this.imagePath = imagePathValue;
    this.caption = captionText;
  }

  protected void paint(Graphics graphics) {
    int i = getWidth();
    int j = getHeight();
    int k = i / 2;
    int m = j / 2;

    // Without an image, the caption sits 32 px from the top.
    int caption_y = 32;

    MapView2.setScreenSize(i, j);

    Image img = IconLoader.loadIcon(this.imagePath, false);

    graphics.setColor(0xffffff);
    graphics.fillRect(0,0, i,j);

    if (img != null) {
      graphics.drawImage(img, k, m, 3);
      // The caption goes 38 px below the image. For a height of 320 and an image 100 px high, it
      // lands at 160+50+38=248.
      caption_y = m + img.getHeight() / 2 + 3 + 35;
    }

    if (this.caption != null) {
        graphics.setColor(0);
        graphics.drawString(this.caption+" hc"+j+" wc"+i, k, caption_y,
                17);
    }

    if (this.pendingFirstPaint) {
      this.pendingFirstPaint = false;
      GuiMaster.runOnUiThread(this);
    }
  }

  public void run()
  {
    work();
  }

  public void work()
  {
  }

  public final void restartPaint() {
    this.pendingFirstPaint = true;
    showNotify();
  }

  protected void showNotify() {
    repaint();
  }

  protected void keyPressed(int paramInt)
  {
  }
}
