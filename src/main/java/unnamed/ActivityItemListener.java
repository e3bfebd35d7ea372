package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Listener watching elements in the settings form. On changing the activity
 * choice group, the listener stores the selected activity.
 */
final class ActivityItemListener implements ItemStateListener {

    /**
     * Creates a new ActivityItemListener for the given form.
     *
     * @param form Owner form.
     */
    ActivityItemListener(SettingsForm form) {
    }

    /**
     * For a MULTIPLE group such as FlagChoiceGroup, getSelectedIndex returns -1. So only the
     * activity popup stores a value.
     */
    public final void itemStateChanged(Item item) {
        ChoiceGroup ch;
        int movementIndex;

        // check for activity choice group
        if (item instanceof ChoiceGroup) {
            ch = (ChoiceGroup) item;

            movementIndex = ch.getSelectedIndex();
            if (movementIndex != -1) {
                // switch activity type
                Settings.getInstance();
                // Writes the index to the preferences under the activity key.
                Settings.setActivity(ch.getSelectedIndex());
            }
        }
    }
}
