/*
 * Opens one map in the background for preloading. On success the screen's onMapOpened runs; on
 * error the list is left and the error shown.
 */
package unnamed;

final class OpenMapTask extends BackgroundTask2
{
	private final MapDescriptorBase map;

	private final MapListScreen owner;

	OpenMapTask(MapListScreen owner, MapDescriptorBase map)
	{
		this.owner = owner;
		this.map = map;
	}

	public final void execute()
	{
		owner.openMap(map);
	}

	public final void finish()
	{
		if (error == null)
		{
			owner.onMapOpened();
		}
		else
		{
			owner.goBack();

			Log.logAndShowException("Karten konnte nicht geöffnet werden", error);
		}
	}
}
