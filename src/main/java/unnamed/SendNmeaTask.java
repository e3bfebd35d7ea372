/*
 * Runnable that sends the form's message. With no stored message list it sends one message to the
 * address field; otherwise it sends one message per stored entry, using that entry's address and
 * flags. Each message carries the form's position as a one-point track. A negative send result
 * shows a too-long alert instead of running the form's callback.
 */
package unnamed;

final class SendNmeaTask implements Runnable {
  private final NavMessageForm owner4;

  SendNmeaTask(NavMessageForm owner4) {
    this.owner4 = owner4;
  }

  public final void run() {
    int res = 0;
    try {
      owner4.showWaiting();
      if((NavMessageForm.getMessages(owner4) == null) || (NavMessageForm.getMessages(owner4).length == 0)) {
        NmsMessage msg = new NmsMessage(NavMessageForm.getAddressField(owner4).getString(),
          NavMessageForm.getSubjectField(owner4).getString(), NavMessageForm.getMessageField(owner4).getString(),
          new Track(new TrackPoint(NavMessageForm.getPosition(owner4), null, null)), NavMessageForm.getMessageType(owner4), null
          );
        // Flags 128 and 32 are cleared. When the distress option is selected, flag 256 is also
        // cleared and the template lines are attached.
        msg.setFlag128(false);
        msg.setFlag32(false);
        if(NavMessageForm.getDistressGroup(owner4).isSelected(0)) {
          msg.setFlag256(false);
          msg.setLines(owner4.getTemplateTexts());
        }
        res = msg.send();
      } else {
        // The loop stops at the first negative send result, so once one message is too long the
        // remaining recipients are not sent.
        for(int i = 0; i < NavMessageForm.getMessages(owner4).length && res >= 0; i++) {
          NmsMessage msg = new NmsMessage(NavMessageForm.getMessages(owner4)[i].getAddress(),
            NavMessageForm.getSubjectField(owner4).getString(), NavMessageForm.getMessageField(owner4).getString(),
            new Track(new TrackPoint(NavMessageForm.getPosition(owner4), null, null)), NavMessageForm.getMessages(owner4)[i].getFlags(), null
            );
          msg.setFlag128(false);
          msg.setFlag32(false);
          if(NavMessageForm.getDistressGroup(owner4).isSelected(0)) {
            msg.setFlag256(false);
            msg.setLines(owner4.getTemplateTexts());
          }
          res = msg.send();
        }
      }
    } catch(Exception ex) {
      Log.logAndShowException("0079 NMS Send Error", ex);
    } finally {
      // This runs after success and after an exception. res keeps its last value, which starts at
      // 0, and decides between the alert and the callback.
      NavMessageForm.setWaiting(owner4, false);
      if(res < 0) {
        // The layout is rebuilt before the alert so the form can be shown again for editing.
        owner4.rebuildLayout();
        Alerts.showAlert("NMS", "Nachricht zu lange! " + res);
      } else
        NavMessageForm.getCallback(owner4).execute();
    }
  }
}
