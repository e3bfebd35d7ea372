/*
 * Timer task that first hands itself to GuiMaster.runOnUiThread, then on every later run calls the
 * owner's finish with code 2.
 */
package unnamed;

import java.util.TimerTask;

final class LicensePollTask extends TimerTask
{
	private int pollCount;
	private final LicenseWaitScreen owner;

	LicensePollTask(final LicenseWaitScreen paramOwner)
	{
		owner = paramOwner;
		pollCount = 0;
	}

	public final void run()
	{
		if(pollCount == 0)
		{
			GuiMaster.runOnUiThread(this);
		}
		else
		{
			owner.finish(2, owner.properties);
		}
		pollCount++;
	}
}
