/*
 * Draws an image with its bottom-left corner at a given point. A plain image is drawn directly;
 * any other image is turned to gray and drawn row by row through a shared one-row pixel buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRenderer {


  public static void drawAligned(Graphics g, Image img, int px, int py, int colorKey, boolean planeImg)
  {
    if (planeImg)
    {
      g.drawImage(img,px,py,Graphics.BOTTOM|Graphics.LEFT);
    }
    else
    {
      drawAligned(g,img,px,py,Graphics.BOTTOM|Graphics.LEFT,colorKey);
    }
  }


  private static void drawAligned(Graphics g, Image img, int px, int py, int anchor, int colorKey)
  {
    int imgW=img.getWidth();
    int imgH=img.getHeight();
    // Anchor flags move the origin. With BOTTOM, py moves up by the image height: py 100 with a
    // height of 20 starts drawing at row 80.
    if   ((anchor&Graphics.VCENTER)>0)      {      py-=imgH/2;    }    else if   ((anchor&Graphics.BOTTOM)>0)      {      py-=imgH;    }
    if   ((anchor&Graphics.HCENTER)>0)      {      px-=imgW/2;    }    else if   ((anchor&Graphics.RIGHT)>0)      {      px-=imgW;    }
    // The buffer is reused while it is wide enough, and it only ever grows.
    if   (rgbBuf==null||rgbBuf.length<imgW)
    {
      rgbBuf=new int[imgW];
    }

    for (int y=0;y<imgH;y++)
    {
      img.getRGB(rgbBuf,0,img.getWidth(),0,y,img.getWidth(),1);
      for (int x=0;x<imgW;x++)
      {
        int clr=rgbBuf[x];
        // Gray level taken from the green channel, alpha kept
        int green=(clr>>>8)&0xFF;
        rgbBuf[x]=(clr&0xFF000000)|green<<16|green<<8|green;
      }
      g.drawRGB(rgbBuf,0,imgW,px,py+y,imgW,1,true);
    }
  }

  private static int[] rgbBuf=null;
}
