/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils (not served by any
 * registry): gives the DirectGraphics of a MIDP Graphics. MIDP's Graphics draws opaque
 * only, so setARGBColor sets the RGB part of the colour and drops the alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
            }
        };
    }
}
