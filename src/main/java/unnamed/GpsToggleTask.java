package unnamed;

import java.util.TimerTask;

/**
 * Refresh task of the map layer, started by FIRE together with the coordinate message and stopped
 * by the next key press or pointer release. While the message is shown it is kept up to date with
 * the centre of the map, which moves while following the GPS position.
 */
final class GpsToggleTask extends TimerTask {
	private final MapGuiLayer owner;

	/**
	 * Schedules itself on the owner's timer, which must exist, after delay ms and then every
	 * period ms. The last argument is not used.
	 */
	GpsToggleTask(final MapGuiLayer owner, final int delay, final int period, final int unused) {
		this.owner = owner;
		owner.timer.schedule(this, delay, period);
	}

	public final void run() {
		try {
			if (owner.currentMap != null && owner.messageBar.hasMessage(1)) {
				Coordinate center = owner.currentMap.getLocation();
				if (center != null) {
					owner.showMessage(center.toString(), 1);
				}
			}
		} catch (Throwable t) {
			// An exception escaping run() would end the Timer thread.
			Log.logError("GpsToggleTask " + t.toString());
		}
	}
}
