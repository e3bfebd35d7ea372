package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconLoader {

  /**
   * Bundled images are read through this class from the /icons/ folder.
   */
  private static Class resourceClass = new IconLoader().getClass();
  private static Hashtable cache = new Hashtable();
  
  /** Laedt ein Icon. <br>
   * Falls Large Fonts unterstuetzt werden wird
   * zunaechst ein ggf. vorhandenes Icon unter "dlg/name"
   * geladen.
   * @param name Icon Name
   * @return Image
   */
  public static Image loadIcon(String name) {
    Image result;
    final boolean none = false;
    final boolean cached = true;
    final boolean logException = true;
    final boolean binary2GrayScale = false;
    // With large fonts, a "dlg/" variant is tried first, without the dot.png fallback. Failing
    // that, the plain icon is loaded uncached and stored under the "dlg/" key, so later calls hit
    // the cache directly.
    if (GuiMaster.largeFontsSupported) {
      //Check for dedicated dialog icon:
      String largeIcon = "dlg/" + name;
      result = loadImage(largeIcon, cached, none, binary2GrayScale);
      if (result != null) {
        return result;
      }
      result = loadImage(name, !cached, logException, none);
      if (result != null) {
        cache.put(largeIcon, result);
      }
    } else {
      result = loadImage(name, cached, logException, none);
    }      
    return result;
  }

  /** Laedt ein Image.
   * @param name Image Name
   * @return Image oder null.
   */
  public static Image loadIconNoScale(String name) {
    Image result;
    result = loadImage(name, true, true, false);
    return result;
  }
    
  /** Laedt ein Image (gecacht, ohne Skalierung; fehlt es, dot.png).
   * @param name Image Name
   * @return Image oder null.
   */
  public static Image load(String name) {
    return loadImage(name, true, true, false);
  }

  /** Laedt ein Image.
   * @param name Image Name
   * @param cache Image im Cache speichern
   * @return Image oder null.
   */
  public static Image loadIcon(String name, boolean cache) {
    Image result;
    result = loadImage(name, cache, true, false);
    return result;
  }

  /**
   * Laedt ein Icon aus den Resourcen oder, bei absolutem Pfad, aus dem Dateisystem.
   * @param fileName
   * @return Icon
   */
  public static Image loadImage(String fileName, boolean useCache, boolean logException, boolean scaleToGrayscale) {
    // Cache keys are the file name, with "_g" appended for grayscale versions.
    Image result = null;
    if (scaleToGrayscale) {
      result = (Image) cache.get(fileName + "_g");
    } else {
      result = (Image) cache.get(fileName);
    }
    if (result == null) {
      InputStream is = null;
      FileConnection fc = null;
      try {
        // Names not starting with "/" come from the bundled /icons/ folder; names starting with
        // "/" are opened through Connector.
        if (fileName.indexOf('/') != 0) {
          is = resourceClass.getResourceAsStream("/icons/" + fileName);
        } else {
        fc = (FileConnection) Connector.open(fileName, Connector.READ);
        if (fc.exists()) {
          is = fc.openInputStream();
        }
        }
        if (is != null) {
          result = Image.createImage(is);
          if (useCache) {
            cache.put(fileName, result);
          }
        } else if(useCache) {
          if (logException) {
            result = loadImage("dot.png", true, false, false);
            if (result != null) {
              cache.put(fileName, result);
            }
          } else {
            return null;
          }
        }
      } catch (Exception e) {
        Log.logAndShowException("Icon " + fileName + " not found!", e);
        return null;
      } finally {
        try {
          if (is != null) {
            is.close();
          }
        } catch (Exception e2) {
          //ignore
        }
        IoUtils.closeQuietly(fc);
      }
      // Grayscale drawing goes into a new mutable image of the same size. ImageWrapper images supply
      // their own image instead.
      if (scaleToGrayscale && result != null) {
        Image temp = result;
        if (result instanceof ImageWrapper) {
          result = ((ImageWrapper)result).getImage();
        } else {
        result = Image.createImage(result.getWidth(), result.getHeight());
        ImageCanvas.drawGrayscaleImage(result.getGraphics(), temp, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // When caching, the colour image was already stored under the plain name, so both versions
        // stay cached.
        if (useCache) {
          cache.put(fileName + "_g", result);
        }
      }
    }
    return result;
  }
  
  /**
   * The name comes from the flags: atlas with enhanced gives "e_atlas.png"; non-atlas with alpha
   * but not enhanced gives "ad_map.png". alphachannel is ignored for atlas images.
   */
  /**
   * Icon of a map (not an atlas) in a map list: the "a" variant marks a map that holds the
   * position, "e" the selected one (e.g. both give "ae_map.png").
   */
  public static Image loadMapImage(boolean holdsPosition, boolean selected) {
    return loadMapImage(false, selected, holdsPosition);
  }

  public static Image loadMapImage(boolean atlas, boolean enhanced, boolean alphachannel) {
    StringBuffer bf = new StringBuffer();
    if (atlas) {
      if (enhanced) {
        bf.append("e_atlas.png");
      } else {
        bf.append("d_atlas.png");
      }
    } else {
      if (alphachannel) {
        bf.append("a");
      }
        if (enhanced) {
          bf.append("e");
        } else {
          bf.append("d");
        }
      bf.append("_map.png");
    }
    return IconLoader.loadIcon(bf.toString());
  }

  
}
