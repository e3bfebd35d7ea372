/*
 * Takes incoming messages for the browser and passes the work to background tasks. Text messages
 * are saved through an NmsSaveTask, binary messages whose leading short is 0x400 go to a
 * LicenseReceiver, and other binary messages are dropped.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class ConnectionHandler extends SmsHandler
{
    final NavBrowser browser2;
  public ConnectionHandler(NavBrowser browser, String s,
                           NavBrowser navBrowser) {
      super(s, navBrowser);
      browser2 = browser;
  }

    public final void onMessage(NmsMessage nmsmessage)
    {
        TaskExecutor.execute(new NmsSaveTask(this, nmsmessage));
    }

    public final void onBinaryMessage(byte[] message)
    {
        short type;
        if((type = NmsStore.readShortAt(0, message)) == 0x400)
        {
            TaskExecutor.execute(new LicenseReceiver(this, message));
        }
    }


}
