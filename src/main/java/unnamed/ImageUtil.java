/*
 * Decodes images from streams or byte arrays, logging and returning null when decoding fails with
 * an Error such as running out of memory. Also draws placeholder tiles for map images that are
 * missing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {


  private final static byte[] bJFIF = new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 };
  /**
   * Loaded on the first placeholder and reused for every later one; overlayOffset is half its
   * width.
   */
  private static Image mapOverlay;
  private static int overlayOffset;

  /**
   * Erzeugt ein Image aus einem InputStream.
   * @param inputStream
   * @return null in case of OutOfMemory
   * @throws IOException
   */
  public static Image createImage(InputStream inputStream) throws IOException {
    Image result = null;
    if (inputStream == null) {
        throw new IOException("0110 Image dosen't exist.");
    } else {
      try {
        // A ResourceStream that holds its bytes is read whole and decoded from the array; a null
        // array leaves the result null.
        if (inputStream instanceof ResourceStream) {
          ResourceStream rs = (ResourceStream) inputStream;
          if (rs.hasBytes()) {
            byte[] buf = rs.readAll();
            if (buf != null) {
              result = Image.createImage(buf, 0, buf.length);
            }
          } else {
            result = Image.createImage(inputStream);
          }
        } else {
          result = Image.createImage(inputStream);
        }
      } catch (Exception e) {
        // Exceptions are rethrown unchanged; only Errors reach the next handler.
        throw e;
      } catch(Throwable oom) {
        //Out of memory:
        Log.logAndShowException("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", oom);
        result = null;
      } finally {
        // The stream is closed on every path, so callers must not read from it afterwards.
        inputStream.close();
      }
    }
    return result;
  }


  public static Image createImage(byte[] buf) throws IOException {
    Image result = null;
    if (buf == null) {
        throw new IOException("0110 Image dosen't exist.");
    } else {
      try {
          result = Image.createImage(buf, 0, buf.length);
      } catch (Exception e) {
        throw e;
      } catch(Throwable oom) {
        //Out of memory:
        Log.logAndShowException("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", oom);
        result = null;
      }
    }
    return result;
  }

  /**
   * Erzeugt ein Platzhalter Image fuer nicht vorhandene Kartenbilder.
   * @param width Breite
   * @param height Hoehe
   * @return Platzhalter Bild
   */
  public static Image createPlaceholderImage(int width, int height) {
    Image result = ImageCanvas.createImage(width, height);
    Graphics g = result.getGraphics();
    // setColor uses the low 24 bits, giving a light grey fill and a blue border.
    g.setColor(0xffdddddd);
    g.fillRect(0, 0, width, height);
    g.setColor(0xff);
    // Width - 1 keeps the outline inside the image; a 100 by 80 tile is outlined from 0,0 to
    // 99,79.
    g.drawRect(0, 0, width - 1, height - 1);

    if (mapOverlay == null) {
      mapOverlay = IconLoader.loadIcon("l_map.png", false);
      overlayOffset = mapOverlay.getWidth()/2;
    }
    // The overlay's top-left corner is the centre minus overlayOffset on both axes, so a 32-pixel
    // icon on a 100 by 80 tile lands at 34, 24.
    g.drawImage(mapOverlay, width/2 - overlayOffset, height/2 - overlayOffset, Graphics.TOP | Graphics.LEFT);
    return result;
  }





}
