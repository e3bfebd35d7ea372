/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics (not served by any
 * registry): extra drawing calls on a MIDP Graphics. Only the call the program makes.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Sets the drawing colour as 0xAARRGGBB. */
    void setARGBColor(int argbColor);
}
