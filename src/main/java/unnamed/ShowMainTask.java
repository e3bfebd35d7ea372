/*
 * Return handler for the compose form opened by newCommand; it reloads the main NMS list.
 */
package unnamed;

final class ShowMainTask extends ObjectHolder
{
	ShowMainTask(NmsListScreen nmsListScreen)
	{
	}

	@Override
	public final void reset()
	{
		NmsListScreen.getCurrent().showMain();
	}
}
