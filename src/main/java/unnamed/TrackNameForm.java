/*
 * File chooser over the tracks directory that hands the chosen file to an OpenTrackTask2 on the
 * TaskExecutor. The owner's open item id decides whether the file is opened or loaded.
 */
package unnamed;

final class TrackNameForm extends TrackChooser {
	private final int mode;
	private final TrackManager owner;

	TrackNameForm(TrackManager owner, String directory, int mode) {
		super(directory);
		this.owner = owner;
		this.mode = mode;
	}

	public final void onFileSelected(String path) {
		// Any mode other than the owner's open item id, such as the load item, gives isOpen false.
		boolean isOpen = this.mode == TrackManager.getItemOpenTrack(this.owner);
		TaskExecutor.execute(new OpenTrackTask2(this, path, isOpen));
	}

	public final void onBack() {
		GuiMaster.showCurrentScreen();
	}

	static int getMode(TrackNameForm form) {
		return form.mode;
	}

	static TrackManager getOwner(TrackNameForm form) {
		return form.owner;
	}
}
