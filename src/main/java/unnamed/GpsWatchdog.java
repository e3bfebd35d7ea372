/*
 * Thread that wakes every interval milliseconds and publishes a fix the receiver has left pending,
 * after an altitude adjustment.
 */
package unnamed;

final class GpsWatchdog extends Thread
{
  private int interval;
  volatile boolean stopRequested=false;
  private final GpsReceiverBase receiver;
  volatile boolean pending=false;
  volatile NmeaSentence pendingFix=null;


  public GpsWatchdog(GpsReceiverBase gpsreceiverbase, int i)
  {
    super();
    receiver=gpsreceiverbase;
    interval=i;
  }

  public final void run()
  {
    while(!stopRequested)
    {
      try
      {
        Thread.sleep(interval);
      }
      catch(Exception e)
      {
      }
      if   (pending)
      {
        try
        {
          GpsSource.applyAltitudeAdjustment(pendingFix);
          receiver.notifyListeners(pendingFix);
        }
        catch   (Exception ex)        {        }
        // The flag is cleared even when publishing throws, so one failing fix does not block the
        // ones after it.
        pending=false;
      }
    }
  }
}
