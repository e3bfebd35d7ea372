/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (not served by any
 * registry): the phone's lights. The emulated phone has no backlight to switch, so
 * setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {
    }

    /** Sets light num (0 = display backlight) to level 0-100; no backlight here, so a no-op. */
    public static void setLights(int num, int level) {
    }
}
