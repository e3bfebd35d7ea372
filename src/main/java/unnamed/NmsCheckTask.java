/*
 * Background check queued after a new message file was created. execute() notes whether NmsMessage
 * now returns an address list, and finish() reloads the NMS list with the main mask only when it
 * does and that screen is displayed, or logs the error.
 */
package unnamed;

final class NmsCheckTask extends BackgroundTask2 {
	private boolean hasStoredItems = false;

	NmsCheckTask(NmsLoadTask nmsLoadTask) {
	}

	public final void execute() {
		hasStoredItems = NmsMessage.getAddressList() != null;
	}

	public final void finish() {
		ScreenManager screenManager;
        if (error == null) {
            if (hasStoredItems && (screenManager = GuiMaster.getDisplayHolder()).currentScreen == NmsListScreen.getCurrent()) {
                NmsListScreen.getCurrent().reload(36863, true);
            }        
		} else {
			Log.logAndShowException("0077 Konnte NMS store nicht öffnen", error);
		}
	}
}
