/*
 * Shows confirmation alerts on the app's display canvas, which is fetched anew from DisplayManager
 * for each call. If there is no canvas yet, both methods do nothing. The exit variant adds an Exit
 * command whose handling goes to a BackupDismissListener.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

public final class Alerts {
    public static void showAlert(String text, String message)
    {
        if (DisplayManager.getDisplayCanvas() != null) {
            Alert alert = new Alert(text, message, null, AlertType.CONFIRMATION);
            // A timeout of -2 is Alert.FOREVER, so the alert stays up until the user dismisses it.
            alert.setTimeout(-2);
            // The canvas's current screen is passed along with the alert.
            DisplayManager.getDisplayCanvas().setAlert(alert, DisplayManager.getDisplayCanvas().current);
        }
    }
    
    public static void showExitAlert(String text, String message) {
        if (DisplayManager.getDisplayCanvas() != null) {
            Alert alert = new Alert(text, message, null, AlertType.CONFIRMATION);
            // Command type 7 is Command.EXIT, with priority 1.
            alert.addCommand(new Command("Exit", 7, 1));
            alert.setCommandListener(new BackupDismissListener());
            alert.setTimeout(-2);
            DisplayManager.getDisplayCanvas().setAlert(alert, DisplayManager.getDisplayCanvas().current);
        }
    }

}
