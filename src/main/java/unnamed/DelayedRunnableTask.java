/*
 * Timer task that, when it fires, queues its runnable on the UI thread through GuiMaster.
 */
package unnamed;

import java.util.TimerTask;

final class DelayedRunnableTask extends TimerTask
{
	private final Runnable runnable;

	DelayedRunnableTask(GuiMaster guiMaster, Runnable runnable)
	{
		this.runnable = runnable;
	}
        
    public final void run()
    {
    	GuiMaster.runOnUiThread(runnable);
    }
}
