/*
 * Holds a rectangle's position, size and ARGB color, and paints it one row at a time from a
 * one-row pixel buffer that is kept between paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle filled with one (possibly translucent) color.
 */
public final class ColoredRect
{
  public int posX;
  public int posY;
  public int width;
  public int height;
  public int color;
  private int[] buf;

    public ColoredRect(int color, int x, int y, int w, int h) {
        posX=x;
    posY=y;
    width=w;
    height=h;
    this.color=color;
    fill(color,w);
  }

  public ColoredRect()
  {
  }

  private void fill(int color, int count)
  {
    // A new buffer is allocated only when the width changes, so repeated paints at one width
    // allocate nothing.
    if   (buf==null||buf.length!=count)
    {
      buf=new int[count];
    }
    if(buf.length>0 && color != buf[0])
      {
        for(int i=0; i<buf.length; i++)
                {
                buf[i]=color;
            }
    }
  }

    public final void paint(Graphics graphics, int x, int y, int w, int h)
  {
      fill(color,w);
      for (int i=0;i<h;i++)
      {
        // Each row is drawn with alpha processing on, so translucent colors blend with what lies
        // beneath.
        graphics.drawRGB(buf,0,buf.length,x,y+i,w,1,true);
      }
  }

}
