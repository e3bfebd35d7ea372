/*
 * Waits for a license to show up in a property map, scheduling a poll task five seconds out until
 * onFinish sees "error" or "license". A license is hex-decoded and stored through LicenseManager.
 * finish then gets 0 on success or 1 on failure, and restoreDisplay cancels the timer.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Ticker;

public final class LicenseWaitScreen extends LicenseDialog implements Callback
{
	private int timeoutSeconds, pollIntervalSeconds;
	private long startTime;
	private String errorMessage;
	private Timer pollTimer;

	public LicenseWaitScreen(final String label, final String id, final String timeout)
	{
		super(label, id);
		timeoutSeconds = 30;
		pollIntervalSeconds = 5;
		pollTimer = new Timer();

		// A non-numeric timeout makes parseInt throw; otherwise the default is 30 seconds.
		if(timeout != null && timeout.length() > 0)
			timeoutSeconds = Integer.parseInt(timeout);

		setTicker(new Ticker("Warte auf Lizenz..."));
		append("Es kann bis zu " + timeoutSeconds + "s dauern, bis das Bezahlsytem Ihre Bestellung verarbeitet hat.");
	}

	public final void start(final ResultListener listener, final PropertyMap parameters)
	{
		startTime = System.currentTimeMillis();
		super.start(listener, parameters);

		// A license that is already present is handled at once, with no poll.
		if(parameters.get("license") != null)
			onFinish(parameters);
		else
			schedulePoll();
	}

	public final void restoreDisplay()
	{
		super.restoreDisplay();
		try
		{
			// A cancelled Timer rejects later schedule calls, so no further poll can start.
			pollTimer.cancel();
		}
		catch(Exception ex) {}
	}

	public final void onFinish(final PropertyMap parameters)
	{
		String error;
		if(parameters.get("error") != null)
		{
			restoreDisplay();
			finish(1, null);
		}
		else if(parameters.get("license") != null)
		{
			try
			{
				error = (String)parameters.get("license");
				// A null result from storeLicense is treated as an invalid license and goes to the
				// failure path.
				if((error = LicenseManager.getInstance().storeLicense(PathUtil.fromHex(error))) == null)
					throw new Exception("Ungültige Lizenz.");

				restoreDisplay();
				finish(0, null);
			}
			catch(Exception ex)
			{
				Log.logAndShowException("Fehler beim Einspielen der Lizenz!", ex);
				restoreDisplay();
				finish(1, null);
			}
		}
		else
			schedulePoll();
	}

	private void schedulePoll()
	{
		LicensePollTask pollTask = new LicensePollTask(this);
		pollTimer.schedule(pollTask, pollIntervalSeconds*1000);
	}

	public final void invoke(final Object object)
	{
		try
		{
			// Code 3 logs the message kept from an earlier failure. Code 1 queues this callback
			// again with code 1, as long as fewer than timeoutSeconds have passed since start.
			switch(((Integer)object).intValue())
			{
			case 3:
				Log.logErrorToConsole(errorMessage);
				break;
			case 1:
				int timePassed = (int)((System.currentTimeMillis() - startTime)/1000);
				if(timePassed < timeoutSeconds)
				{
					int delay = pollIntervalSeconds * 1000;
					int repeatCount = 1;
					int priority = 2;
					TaskExecutor.execute(new CallbackRunnable(this, new Integer(1)));
				}
				break;
			}
		}
		catch(Exception ex)
		{
			errorMessage = ex.getMessage();
		}
	}
}
