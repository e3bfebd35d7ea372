package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Form building helpers, and the listener of the "app" property: when the application directory
 * is changed in the settings, the user is asked whether the data shall be copied from the old
 * directory to the new one.
 */
public final class FormHelper implements SettingListener {

    private final NavBrowser context;
    /** The application directory in use when the listener was made. */
    private final String currentPath;

    public FormHelper(NavBrowser context) {
        this.context = context;
        String path = null;
        try {
            path = context.translate("app");
        } catch (Exception e) {
            Log.logException("FormHelper", e);
        }
        this.currentPath = path;
    }

    /**
     * A changed, non-empty "app" directory leads to the copy dialog of NavBrowser.
     */
    public final void onSettingChanged(String key) {
        if (!"app".equals(key)) {
            return;
        }
        String newPath = PropertyManager.getInstance().getProperty("app");
        if (newPath == null || newPath.length() == 0 || newPath.equals(this.currentPath)) {
            return;
        }
        NavBrowser.confirmDirectoryChange(this.context, this.currentPath, newPath);
    }

    public static ChoiceGroup createChoiceGroup(String label, int type, String[] elements, Image[] images) {
        return new ChoiceGroup(label, type, elements, images);
    }

    public static TextField createTextField(String label, String text, int maxSize, int constraints) {
        return new TextField(label, text, maxSize, constraints);
    }

    /** Appends the item to the form, after the items already there. */
    public static int appendItem(Form form, Item item) {
        return form.append(item);
    }
}
