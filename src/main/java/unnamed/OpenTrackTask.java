/*
 * Background step of locating a message. execute() has the callback load routes from the selected
 * message's location to the screen's current location, and finish() refreshes the callback's list
 * for the user to pick from, or logs and shows the error.
 */
package unnamed;

final class OpenTrackTask extends BackgroundTask2
{
	private final NmsListScreen screen;

	private final int index;
	
	private final MapSelectionList callback;

	OpenTrackTask(NmsListScreen screen, int index, MapSelectionList nmsListScreen)
	{
		this.screen = screen;
		this.index = index;
		this.callback = nmsListScreen;
	}

	public final void execute()
	{
		int index = this.index;
		this.callback.loadRoutes(NmsListScreen.getItems(screen)[index].getLocation(), this.screen.currentLocation());
	}
	
	public final void finish()
	{
		if (this.error == null)
		{
			this.callback.refreshList();
		}
		else
		{
			Log.logAndShowException("0096 Open track failed!", this.error);
		}
	}
}
