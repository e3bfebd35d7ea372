/*
 * On each statistics change, averages the last 30 positive readings of the speed statistic. The
 * average maps to level 1 to 4 at thresholds 15, 30 and 130; for example, an average of 20 gives
 * level 2.
 */
package unnamed;

public class SpeedTracker implements ChangeListener {

	float speed = 0;
	int level = -1;

	public int getLevel() {
        return level;
    }

	StatisticsService statistics = null;
	MovingAverage averageWindow = null;
	SpeedStatistic speedStatistic = null;
	
	public SpeedTracker() {
		statistics = StatisticsManager.getInstance();
		statistics.addListener(this);
		averageWindow = new MovingAverage(30);
		level = 1;
		
		speedStatistic = (SpeedStatistic) statistics.getStatistic(SpeedStatistic.key);
		if (speedStatistic == null)
			Log.writeLog("ERROR: " + getClass().getName() + ", no StatisticValueSpeed available!");		
	}

	@Override
    public void onChanged() {
		this.speed = speedStatistic.getFloatValue();
		// Zero readings are not added, so stopping leaves the average unchanged. With an empty
		// window the average is 0 and the level is 1.
		if (speed > 0) {
			averageWindow.add(this.speed);
		}
		
		speed = averageWindow.average();

		// determine level
		if (speed < 15) {
			level = 1;
		}
		else if (speed < 30) {
			level = 2;
		}
		else if (speed < 130) {
			level = 3;
		}
		else {
			level = 4;
		}
    }
}
