/*
 * Singleton that holds the display's screen switcher and a backlight flasher, and ties the
 * "display light" setting to the flasher. initialize must run with the Display first, because
 * getDisplayCanvas and applyProperty read the fields it fills. initDisplayLight then defines the
 * setting with default "false" and applies it at once.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class DisplayManager implements MessageSink {
    private BacklightFlasher lightController;

    private Screens displayCanvas;

    private static final DisplayManager instance = new DisplayManager();

    public final void initDisplayLight() {
        try {
            PropertyInfo pt = new PropertyInfo(40, 2, 2, "Beleuchtung", null, this);
            // This instance is passed as the listener, so later changes arrive through
            // onSettingChanged and reach applyProperty.
            PropertyManager.getInstance().defineProperty("display light", "false", pt);
            applyProperty("display light");
        } catch (Exception e) {
            Log.logAndShowException("0048 Setting property \"@\" to value \"@\" failed!\nError: @", e);
        }
    }

    public static DisplayManager getInstance() {
        return instance;
    }

    public static void initialize(Display d) {
        instance.lightController = BacklightFlasher.create(d);
        instance.displayCanvas = new Screens(d);
    }

    public static Screens getDisplayCanvas() {
        return instance.displayCanvas;
    }

    /** @see SettingListener */
    public final void onSettingChanged(String key) {
        applyProperty(key);
    }

    /**
     * Other keys are ignored. Only the exact string "true" starts flashing, so a null or any other
     * value stops it.
     */
    public final void applyProperty(String property) {
        if (property.equals("display light"))
            if ("true".equals(PropertyManager.getInstance().getProperty(property))) {
                instance.lightController.startFlashing();
            } else {
                instance.lightController.stopFlashing();
            }
    }
}
