/*
 * The background step of a confirmed reset: it stores an empty string for the property. On success
 * it reopens the group the viewer last showed; a failure is logged and shown.
 */
package unnamed;

/**
 * Resets a property to an empty value in the background.
 */
final class RemovePropertyTask extends BackgroundTask2 {
	private final ResetConfirmListener resetConfirmListener;
	
	RemovePropertyTask(ResetConfirmListener resetConfirmListener) {
		this.resetConfirmListener = resetConfirmListener;
	}
	
	public final void execute() {
		// The restart check compares against the stored value, so it precedes the write; an empty
		// new value still counts as a change.
		PropertyViewer.checkRestartRequired(ResetConfirmListener.getViewer(this.resetConfirmListener), ResetConfirmListener.getName(this.resetConfirmListener), "");
        ResetConfirmListener.getPreferences(this.resetConfirmListener).setProperty(ResetConfirmListener.getName(this.resetConfirmListener), "");
	}
	
	public final void finish() {
		if (this.error == null) {
			// Reopening rebuilds the form, so the editor shows the emptied value; the form keeps
			// its previous title.
			ResetConfirmListener.getReturnScreen(this.resetConfirmListener).openGroup(PropertyViewer.getGroup(ResetConfirmListener.getViewer(this.resetConfirmListener)));
		} else {
            Log.logAndShowException("0046 Removing property @ failed!", this.error);
        }
	}
}
