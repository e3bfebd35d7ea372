/*
 * Formats dates as short display strings. formatDate shows month and day plus either the time of
 * day or the year, depending on how far the date lies from the current clock. formatCompact builds
 * a fixed digit timestamp through the shared zero-padding helper. Both read their fields from a
 * Calendar in the default time zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateFormatter {

	/**
	 * Indexed directly by Calendar.MONTH, which counts from 0, so index 0 gives "Jan".
	 */
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };


	public static String formatDate(final Date date) {
		final long time = date.getTime();
		// Dates before the epoch get a dash placeholder instead of calendar fields.
		if (time < 0) {
			return "------------";
		}
		final Calendar now = Calendar.getInstance();
		now.setTime(date);
		final int month = now.get(Calendar.MONTH);
		String monthStr = DateFormatter.MONTHS[month] + " ";
		final int day = now.get(Calendar.DATE);
		String dayStr = String.valueOf(day);
		// Single-digit days are padded with a space, so day 5 becomes " 5" and the columns line
		// up.
		if (dayStr.length() == 1) {
			dayStr = " " + dayStr;
		}
		monthStr = monthStr + dayStr + " ";
		final long nowTime = System.currentTimeMillis();
		final long diffTime = nowTime - time;
		// The absolute difference means dates far in the future also show the year instead of the
		// time.
		if (Math.abs(diffTime) > 15811200000L) {
			return monthStr + " " + String.valueOf(now.get(Calendar.YEAR));
		}
		else {
			// Hours and minutes are zero-padded to two digits, so 9:07 gives "09:07".
			final int hour = now.get(Calendar.HOUR_OF_DAY);
			final int minute = now.get(Calendar.MINUTE);
			String hourStr;
			if (hour < 10) {
				hourStr = "0" + String.valueOf(hour);
			}
			else {
				hourStr = String.valueOf(hour);
			}
			String minuteStr;
			if (minute < 10) {
				minuteStr = "0" + String.valueOf(minute);
			}
			else {
				minuteStr = String.valueOf(minute);
			}
			return monthStr + hourStr + ":" + minuteStr;
		}
	}


	/**
	 * Values up to 9 get a leading "0", so 3 becomes "03" and 12 stays "12".
	 */
	private static void appendPadded(final StringBuffer sb, final int value) {
		if (value <= 9) {
			sb.append("0");
		}
		sb.append(value);
	}


	/**
	 * Formats Date to a compact ISO format.
	 * 
	 * @param date the date to format
	 * @return a date as YYYYMMDDHHMMSS.000
	 */
	public static String formatCompact(final Date date) {
		final StringBuffer sb = new StringBuffer();
		final Calendar now = Calendar.getInstance();
		now.setTime(date);
		final int year = now.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added to get the usual 1 to 12 numbering.
		final int month = now.get(Calendar.MONTH) + 1;
		final int day = now.get(Calendar.DAY_OF_MONTH);
		final int hour = now.get(Calendar.HOUR_OF_DAY);
		final int minute = now.get(Calendar.MINUTE);
		final int second = now.get(Calendar.SECOND);
		// The year is appended without padding and is followed directly by the padded month.
		sb.append(year);
		DateFormatter.appendPadded(sb, month);
		DateFormatter.appendPadded(sb, day);
		DateFormatter.appendPadded(sb, hour);
		DateFormatter.appendPadded(sb, minute);
		DateFormatter.appendPadded(sb, second);
		sb.append(".000");
		return sb.toString();
	}
}
