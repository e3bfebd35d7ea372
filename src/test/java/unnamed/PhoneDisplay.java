/*
 * Sets up MicroEmulator's default device without a window, once per JVM, through a context object
 * that supplies fonts, input, display and resources. The display needs the context to be built, so
 * a one-element array lets the context return a display created after it. Repaints go to a proxy
 * that ignores them.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Installs MicroEmulator's default phone (fonts, display, images) without a window, so lcdui
 * fonts and mutable images work in tests. Installed once per test JVM.
 */
final class PhoneDisplay {
    /**
     * Guarded by the synchronized install method, so repeated calls return early.
     */
    private static boolean installed;
    static EmulatorContext context;

    private PhoneDisplay() {
    }

    static synchronized void install() {
        if (installed) {
            return;
        }
        // Set before any AWT class is touched, so no window system is needed.
        System.setProperty("java.awt.headless", "true");
        final J2SEFontManager fonts = new J2SEFontManager();
        final J2SEInputMethod input = new J2SEInputMethod();
        final J2SEDeviceDisplay[] display = new J2SEDeviceDisplay[1];
        context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                // Repaint requests go nowhere, so a paint event (and serviceRepaints) completes.
                return (DisplayComponent) java.lang.reflect.Proxy.newProxyInstance(
                        PhoneDisplay.class.getClassLoader(), new Class[] {DisplayComponent.class},
                        new java.lang.reflect.InvocationHandler() {
                            // Every call answers null.
                            public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) {
                                return null;
                            }
                        });
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display[0];
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // Names are resolved relative to this class's package unless they start with '/'.
            public InputStream getResourceAsStream(String name) {
                return PhoneDisplay.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        display[0] = new J2SEDeviceDisplay(context);
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        // Registers the device for the whole JVM; installed is set last, so a failure above leaves
        // it false and a later call tries again.
        DeviceFactory.setDevice(device);
        installed = true;
    }
}
