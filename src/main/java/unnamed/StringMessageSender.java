/*
 * Every changed setting key, and every string passed to send, goes to a newly started
 * SaveNmeaAction.
 */
package unnamed;

public final class StringMessageSender implements MessageSink
{
  /** @see SettingListener */
  public final void onSettingChanged(String key) {
    send(key);
  }

    public final void send(String nmea) {
    new SaveNmeaAction(this, nmea).start();
  }

}
