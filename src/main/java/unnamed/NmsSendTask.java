package unnamed;

/**
 * Sends the template chosen in the NMS list ("Senden", offered while the list holds a position)
 * with that position. The stored template stays as it is: a copy is sent, no longer marked as
 * template or address entry. A too long message shows the same alert as the message form.
 */
final class NmsSendTask implements Runnable {
	private final NmsScreen screen;
	private final int index;

	NmsSendTask(NmsScreen screen, int index) {
		this.screen = screen;
		this.index = index;
	}

	public final void run() {
		int res = 0;
		try {
			NmsMessage[] entries = NmsScreen.getEntries(this.screen);
			// -1 (nothing selected) or a stale index sends nothing.
			if (entries == null || this.index < 0 || this.index >= entries.length)
				return;
			NmsMessage msg = (NmsMessage) entries[this.index].copy();
			msg.setPosition(NmsScreen.getCurrentPosition(this.screen));
			msg.setFlag128(false);
			msg.setFlag32(false);
			res = msg.send();
			if (res < 0) {
				Alerts.showAlert("NMS", "Nachricht zu lange! " + res);
			} else {
				// Sent: the list leaves its temporary mode and shows the messages again.
				this.screen.setPosition(null);
				this.screen.refreshTitle();
			}
		} catch (Exception ex) {
			Log.logAndShowException("0079 NMS Send Error", ex);
		}
	}
}
