/*
 * Map selection list that remembers which NMS list screen and row asked for a location. Picking a
 * location shows the waiting screen and runs ApplyLocationTask, a null pick returns to the main
 * list, and the static getters let that task read the row.
 */
package unnamed;

final class LocateCallback extends MapSelectionList
{
	private final NmsListScreen screen;

	private final int index;
	
	LocateCallback(NmsListScreen screen, int index)
	{
        super();

		this.screen = screen;
		this.index = index;
	}

	@Override
	public final void onSelected(MapDescriptorBase location)
	{
		if (location != null) 
        {
			NmsListScreen.getCurrent().showWaiting();
			TaskExecutor.execute(new ApplyLocationTask(this, location));
		} else {
			NmsListScreen.getCurrent().showMain();
		}
	}

    static NmsListScreen getScreen(LocateCallback callback)
    {
        return callback.screen;
    }

    static int getIndex(LocateCallback callback)
    {
        return callback.index;
    }
}
