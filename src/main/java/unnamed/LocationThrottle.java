package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * throttles the location fixes of a GpsSource. Passes the fixes to the
 * specified FixListener but limits them by time, distance and accuracy.
 */
public class LocationThrottle implements FixListener {
	private FixListener delegate;
	private long minTimeMillis;
	private long minDistance;

	private long lastSentTime;
	private long lastCheckTime;
	private Coordinate lastLocation;

	private boolean hasFix;
	private float minAccuracy = 1000;
	private float maxAccuracy = 1000;

	public LocationThrottle(FixListener delegate, int minTimeMillis,
			int minDistance, float minAccuracy, float maxAccuracy) {
		this.delegate = delegate;
		this.minTimeMillis = minTimeMillis;
		this.minDistance = minDistance;
		this.lastSentTime = 0;
		this.minAccuracy = minAccuracy;
		this.maxAccuracy = maxAccuracy;
		this.hasFix = GpsSource.getSourceType() == 1;
	}

	public LocationThrottle(FixListener delegate, int minTimeMillis,
			int minDistance) {
		this(delegate, minTimeMillis, minDistance, 1000, 1000);
	}

	public LocationThrottle(FixListener delegate, int minTimeMillis) {
		this(delegate, minTimeMillis, 0);

	}

	public void onFixUpdated(GpsSource ls, LocationFix lf) {
		if (ls != null) {
			if (ls.getState() == 1) {

				if (lf != null) {
					float acc = lf.getAccuracy();
					if (acc != -1.0f) {

						if (minAccuracy != 1000 && acc < minAccuracy)
							return;
						if (maxAccuracy != 1000 && acc > maxAccuracy)
							return;
					}
					if (lf instanceof GpsDataSource) {
						int qua1 = ((GpsDataSource) lf).getSatelliteCount();
						if (qua1 < 3) {
							if (hasFix) {
								return;
							}
						} else {
							hasFix = true;
						}
					}

					boolean send = false;
					long curTime = System.currentTimeMillis();
					long timeSinceUpdate = 0;
					int distance = 0;

					if (minTimeMillis > 0) {
						timeSinceUpdate = curTime - lastSentTime;
						if (lastSentTime == 0
								|| timeSinceUpdate > minTimeMillis) {
							send = true;
						}

					}

					if (!send && minDistance > 0) {
						if (lastLocation == null) {
							send = true;
						} else {
							long timeSinceCheck = curTime - lastCheckTime;
							if (timeSinceCheck > 1000) {
								lastCheckTime = curTime;
								distance = (int) Math.abs(lf.getPosition()
										.distanceTo(lastLocation));
								if (distance > minDistance) {
									send = true;
								}
							}
						}
					}
					if (send) {
						lastSentTime = curTime;
						lastLocation = lf.getPosition();

						delegate.onFixUpdated(ls, lf);
					}
					return;
				}
			}

			delegate.onFixUpdated(ls, lf);
		}
	}

	public int getId() {

		return 2;
	}

	public LocationThrottle() {
	}

	/**
	 * Creates and returns a <code>Date</code> object for the given set of
	 * components. Any value which is less than zero will use the current date
	 * and time.
	 * 
	 * @param year
	 *            the year
	 * @param month
	 *            months since January, 0-11
	 * @param date
	 *            day of month, 1-31
	 * @param hour
	 *            hours after midnight, 0-23
	 * @param minute
	 *            minutes past the hour, 0-59
	 * @param second
	 *            seconds past the minute, 0-59
	 * @param ms
	 *            ignored, the milliseconds are always set to 0
	 * @return a new <code>Date</code> object set to the given combination of
	 *         components.
	 */
	public static java.util.Date buildDate(int year, int month, int date,
			int hour, int minute, int second, int ms) {
		Calendar c = Calendar.getInstance();

		if (year >= 0) {
			c.set(Calendar.YEAR, year);
		}

		if (month >= 0) {
			c.set(Calendar.MONTH, month);
		}

		if (date >= 0) {
			c.set(Calendar.DAY_OF_MONTH, date);
		}

		if (hour >= 0) {
			c.set(Calendar.HOUR_OF_DAY, hour);
		}

		if (minute >= 0) {
			c.set(Calendar.MINUTE, minute);
		}

		if (second >= 0) {
			c.set(Calendar.SECOND, second);
		}

		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}

	/**
	 * converts the integer value into a min two digit String. If the value is
	 * less than 10 a zero is put in front and returned as String.
	 * 
	 * @param integer
	 *            the value to put in a String
	 * @return a minimum two digit String with two digits or more
	 */
	public static String padTwoDigits(int integer) {
		if (integer <= 9) {
			return "0" + integer;
		}
		return String.valueOf(integer);
	}

	/**
	 * Formats the date for display to users.
	 * 
	 * @param d
	 *            the date to format
	 * @return a formatted date string with format: dd.mm.yyyy HH:MM:SS
	 * 
	 */
	public static String formatDateTime(Date d) {
		Date date = d;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		StringBuffer sb = new StringBuffer();
		sb.append(padTwoDigits(c.get(Calendar.DAY_OF_MONTH)));
		sb.append('.');
		sb.append(padTwoDigits(c.get(Calendar.MONTH) + 1));
		sb.append('.');
		sb.append(padTwoDigits(c.get(Calendar.YEAR)));
		sb.append(' ');
		sb.append(padTwoDigits(c.get(Calendar.HOUR_OF_DAY)));
		sb.append(':');
		sb.append(padTwoDigits(c.get(Calendar.MINUTE)));
		sb.append(':');
		sb.append(padTwoDigits(c.get(Calendar.SECOND)));
		String text = sb.toString();
		return text;
	}

	public static int parseDigits(String my, int start, int len) {
		int ret = 0;
		int multiplier = 1;
		for (int i = start + len - 1; i >= start; i--) {
			ret += (my.charAt(i) - '0') * multiplier;
			multiplier *= 10;
		}
		return ret;
	}

}
