package unnamed;

final class NmeaSaveTask implements Runnable {
  private final NavMessageForm owner4;
  private final NmsMessage sink;

  NmeaSaveTask(NavMessageForm owner4, NmsMessage sink) {
    this.owner4 = owner4;
    this.sink = sink;
  }

  /**
   * With an undefined position, flag128 is set and template lines are added only when distress is
   * selected. A defined position clears both flags and adds template lines when distress is
   * selected. A negative remaining count shows an alert instead of running the callback.
   */
  public final void run() {
    try {
      int res = 0;
      if(NavMessageForm.getPosition(owner4).isDefined() == false) {
        sink.setFlag128(true);
        sink.setFlag256(NavMessageForm.getDistressGroup(owner4).isSelected(0));
        if(sink.isFlag256())
          sink.setLines(owner4.getTemplateTexts());
      } else if(NavMessageForm.getDistressGroup(owner4).isSelected(0)) {
        sink.setFlag128(false);
        sink.setFlag256(false);
        sink.setLines(owner4.getTemplateTexts());
      } else {
        sink.setFlag128(false);
        sink.setFlag256(false);
      }
      if((res = sink.remainingChars()) < 0)
        Alerts.showAlert("NMS", "Nachricht zu lange! " + res);
      else
        NavMessageForm.getCallback(owner4).execute();
    } catch(Exception ex) {
      Log.logAndShowException("0080 NMS Save Error", ex);
    }
  }
}
