/*
 * Background step that shows a loaded track on the map the user chose. execute picks a reference
 * point and highlights it when it is a TrackPoint. It moves an atlas to that point and switches
 * maps when the chosen one is not the current view. It then shows the track and renames it with
 * its stats. finish hides the progress indicator and reports any error.
 */
package unnamed;

final class LoadTrackTask2 extends BackgroundTask2 {

	private final OpenTrackCallback	parent;

	LoadTrackTask2 (OpenTrackCallback parent, MapDescriptorBase map)
	{
		this.parent = parent;
		this.result = map;
	}

	public final void execute ()
	{
		GuiMaster.showProgress(true);
		GuiMaster.setProgressText("Lade Track");
		// The map's own reference point is used when it has one; otherwise the track's first point
		// is used.
		final Coordinate referencePoint = result.referencePoint == null ? OpenTrackCallback.getTask(parent).trackFile.getTrackPoint2(0)
				: result.referencePoint;
		if (referencePoint instanceof TrackPoint) {
			OpenTrackCallback.getTask(parent).trackFile.highlightPoint = (TrackPoint) referencePoint;
		}
		if (result instanceof MapAtlas) {
			((MapAtlas) result).selectMapAt(referencePoint);
		}
		// handleTouch runs only when the chosen map differs from the owner's current view, so an
		// already shown map is not switched again.
		if (TrackNameForm.getOwner(OpenTrackCallback.getTask(parent).owner).getCurrentView() != result) {
			TrackManager.getSelf(TrackNameForm.getOwner(OpenTrackCallback.getTask(parent).owner)).handleTouch(result, referencePoint);
		}
		TrackManager.getSelf(TrackNameForm.getOwner(OpenTrackCallback.getTask(parent).owner)).showTrack(OpenTrackCallback.getTask(parent).trackFile);
		Track.renameWithStats(OpenTrackCallback.getTask(parent).trackFile, false);
	}

	public final void finish ()
	{
		GuiMaster.showProgress(false);
		if (error != null) {
			error.printStackTrace();
			Log.logAndShowException("0096 Open track failed!", error);
		}
	}

	private final MapDescriptorBase	result;
}
