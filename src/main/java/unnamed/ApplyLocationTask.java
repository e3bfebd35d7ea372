/*
 * Background task started by LocateCallback once the user picks a map location. execute() places
 * that location on the message at the callback's row and locks it, and finish() leaves the list
 * screen on success or logs and shows the error.
 */
package unnamed;

final class ApplyLocationTask extends BackgroundTask2
{
	private final MapDescriptorBase location;
	private final LocateCallback callback;

	ApplyLocationTask(LocateCallback callback, MapDescriptorBase location)
	{
		this.callback = callback;
		this.location = location;
	}

	public final void execute()
	{
		NmsListScreen.getCurrent().placeItem(this.location, NmsListScreen.getItems(LocateCallback.getScreen(this.callback))[LocateCallback.getIndex(this.callback)]);
		NmsListScreen.getItems(LocateCallback.getScreen(this.callback))[LocateCallback.getIndex(this.callback)].setLocked(true);
	}

	public final void finish()
	{
		if (this.error == null)
		{
			NmsListScreen.getCurrent().onBack();
		}
		else
		{
			Log.logAndShowException("0078 Positionieren fehlgeschlagen!", this.error);
		}
	}
}
