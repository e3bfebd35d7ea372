/*
 * Runs the export off the UI thread, using state from its ExportCommandListener. It copies the
 * files, then saves the track under the title, and deletes the source when the second choice is
 * selected.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class ExportThread extends Thread {

	private final ExportCommandListener owner;


	ExportThread(final ExportCommandListener owner) {
		this.owner = owner;
	}


	public final void run() {
		try {
			// When choice 0 is selected the copy target is "maps"; otherwise null is passed as the
			// target.
			if (ExportCommandListener.getChoiceGroup(this.owner).isSelected(0)) {
				FileTask.copyFiles(ExportCommandListener.getAddress(this.owner),
						ExportCommandListener.getTitle(this.owner), "maps", true);
			}
			else {
				FileTask.copyFiles(ExportCommandListener.getAddress(this.owner),
						ExportCommandListener.getTitle(this.owner), null, true);
			}
			if (NavBrowser.getTrackManager(ExportCommandListener.getBrowser(this.owner)) != null) {
				NavBrowser.getTrackManager(ExportCommandListener.getBrowser(this.owner))
						.saveTrack(ExportCommandListener.getTitle(this.owner));
			}
			if (ExportCommandListener.getChoiceGroup(this.owner).isSelected(1)) {
				FileTask.deleteFile(ExportCommandListener.getAddress(this.owner), true);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		} finally {
			// Exit is requested in finally, so it happens even when copying, saving or deleting
			// throws.
			AppContext.navContext.requestExit(false);
		}
	}
}
