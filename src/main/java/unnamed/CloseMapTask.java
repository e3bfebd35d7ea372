/*
 * Background task that calls the screen's onMapClosed and leaves the list when it finishes.
 */
package unnamed;

final class CloseMapTask extends BackgroundTask2
{
	private final MapListScreen owner;

	CloseMapTask(MapListScreen owner)
	{
		this.owner = owner;
	}

	public final void execute()
	{
		owner.onMapClosed();
	}

	public final void finish()
	{
		owner.goBack();
	}
}
