/*
 * Background step that hands an opened track's points to a map selection list. execute passes the
 * points and the owner's current view to the list, and finish refreshes the list on success or
 * logs and shows the stored error.
 */
package unnamed;

final class DeliverTrackTask extends BackgroundTask2 {

	private final OpenTrackTask2	task;
	private final MapSelectionList		callback;

	DeliverTrackTask (OpenTrackTask2 task, MapSelectionList callback)
	{
		this.task = task;
		this.callback = callback;
	}

	public final void execute ()
	{
		// The packed flag, which OpenTrackTask2 sets for .pk packages, selects loadAllRoutes;
		// other tracks go through loadRoutesFrom.
		if (task.trackFile.packed) {
			callback.loadAllRoutes(task.trackFile.getPoints(), TrackNameForm.getOwner(task.owner).getCurrentView());
		} else {
			callback.loadRoutesFrom(task.trackFile.getPoints(), TrackNameForm.getOwner(task.owner).getCurrentView());
		}
	}

	public final void finish ()
	{
		if (error == null) {
			callback.refreshList();
		} else {
			error.printStackTrace();
			Log.logAndShowException("0096 Open track failed!", error);
		}
	}
}
