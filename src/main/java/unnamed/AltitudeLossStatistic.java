/*
 * Sums the altitude lost from the readings of the statistic registered under
 * AltitudeStatistic.ALTITUDE_ID. It counts only drops of more than 2 m below a baseline, and only
 * when that statistic reports isUpdated. If statistics are not running and rawValue still holds
 * -3000000, it instead copies the descent of the current route track. reset clears the sum and
 * baseline, so the next reading starts a new baseline.
 */
package unnamed;

public final class AltitudeLossStatistic extends Statistic {
	private static int ID = -3000000;
	private Statistic altitude = null;
	private int current = -3000000;
	private int previous = -3000000;
	private int loss = 0;

	public AltitudeLossStatistic(int key) {
		super(key, "H\u00f6henverlust (m)", "Dieser Wert zeigt die Summe aller H\u00f6henverluste eines Benutzers an!", "statistic_hohe_loss.png");
		ID = key;
		// The altitude statistic must be registered before this one; otherwise the lookup is
		// skipped here and retried on each update.
		if (key < AltitudeStatistic.ALTITUDE_ID) {
			Log.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : H\u00f6henverlust (m)");
			return;
		}

		altitude = StatisticsManager.getInstance().getStatistic(AltitudeStatistic.ALTITUDE_ID);
	}

	public final void update(LocationFix location) {

		StatisticsService manager = StatisticsManager.getInstance();
		Track recordedTrack = null;

		if (!manager.isRunning() && rawValue == -3000000 && (recordedTrack = AppContext.instance.getRouteTrack()) != null){
			rawValue = (int) recordedTrack.descent;
			return;
		}

		if (altitude == null) {
			altitude = StatisticsManager.getInstance().getStatistic(AltitudeStatistic.ALTITUDE_ID);
			if (altitude == null) {
				Log.logError("ERROR: " + getClass().getName() + ", no instance of StatisticValueAltitude!");
				return;
			}
		}

		if (altitude.isUpdated()) {

			current = altitude.getIntValue();

			// Example with previous 100: current 97 adds 3 and moves the baseline to 97, and
			// current 99 changes nothing. Current 103 moves the baseline up to 103 without adding,
			// so a later descent counts from there.
			if (previous != -3000000 && previous - 2 > current) {
				loss = loss + previous - current;
				previous = current;
			}
			else if (previous == -3000000 || previous + 2 < current) {
				previous = current;
			}

			if (loss != -3000000)
				rawValue = loss;
			else
				rawValue = 0;
		}
	}

	public final void reset() {
		super.reset();
		loss = 0;
		previous = -3000000;
		current = -3000000;
	}
}
