/*
 * Return handler for a priority message's compose form: it goes to the main list when the screen
 * has no listener coordinate, and otherwise to onBack().
 */
package unnamed;

final class ReloadOrShowTask extends ObjectHolder
{
	private final NmsListScreen screen;

	ReloadOrShowTask(NmsListScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public final void reset()
	{
		if (NmsListScreen.getListener(this.screen) == null)
		{
			NmsListScreen.getCurrent().showMain();
		}
		else
		{
			NmsListScreen.getCurrent().onBack();
		}
	}
}
