/*
 * Exposes an image together with a flag telling whether it is ready.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract interface ImageWrapper {
    public abstract Image getImage();
    public abstract boolean isReady();
}
