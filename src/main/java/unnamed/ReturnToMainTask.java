/*
 * Return handler that reloads the main NMS list through showMain().
 */
package unnamed;

final class ReturnToMainTask extends ObjectHolder
{
	ReturnToMainTask(NmsListScreen nmsListScreen)
	{
	}

	@Override
	public final void reset()
	{
		NmsListScreen.getCurrent().showMain();
	}
}
