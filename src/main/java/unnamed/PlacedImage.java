/*
 * Holds an image with a size and two sets of integer coordinates. All are public and mutable, and
 * toString formats them for logging.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PlacedImage {
  public int x;
  public int y;
  public int width;
  public int height;
  public int xPosition;
  public int yPosition;
  public Image image;

   public PlacedImage(Image image) {
    this.image = image;
  }

   public final String toString() {
    // image must be non-null here, because its toString is called directly.
    return new StringBuffer()
             .append("Image:")
             .append(this.image.toString())
             .append(" X:")
             .append(this.x)
             .append(" Y:")
             .append(this.y)
             .append(" Width:")
             .append(this.width)
             .append(" Height:")
             .append(this.height)
             .append(" XPosition:")
             .append(this.xPosition)
             .append(" YPosition:")
             .append(this.yPosition)
             .toString();
  }
}
