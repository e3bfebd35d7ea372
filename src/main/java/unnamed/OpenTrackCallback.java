/*
 * Map selection list used once a track has been read. Choosing a map initializes the owner and
 * starts LoadTrackTask2 with that map, and a null choice returns to the current screen. getTask
 * lets LoadTrackTask2 reach the opening task.
 */
package unnamed;

final class OpenTrackCallback extends MapSelectionList {

	
	OpenTrackCallback (OpenTrackTask2 task)
	{
		this.task = task;
	}
	
	public final void onSelected (MapDescriptorBase selectedMap)
	{
		try {
			if (selectedMap != null) {
				TrackNameForm.getOwner(OpenTrackTask2.getOwner(task)).initialize();
				TaskExecutor.execute(new LoadTrackTask2(this, selectedMap));
			} else {
				GuiMaster.showCurrentScreen();
			}
		} catch (Exception e) {
			Log.logAndShowException("0096 Open track failed!", e);
		}
	}
	
	private final OpenTrackTask2 task;
	static OpenTrackTask2 getTask(OpenTrackCallback call) {
		return call.task;
	}
}
