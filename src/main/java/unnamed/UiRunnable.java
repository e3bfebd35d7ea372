package unnamed;

/**
 * Forwards the wrapped runnable to the UI thread.
 */
final class UiRunnable implements Runnable
{
	private final Runnable runnable;

	UiRunnable(Runnable runnable)
	{
		this.runnable = runnable;
	}

	/**
	 * Does nothing if GuiMaster was shut down, since runOnUiThread checks the instance.
	 */
	public final void run()
	{
		GuiMaster.runOnUiThread(runnable);
	}
}
