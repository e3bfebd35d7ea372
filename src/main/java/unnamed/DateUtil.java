package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers for GPX time stamps, the version's expiration date and the log.
 */
public final class DateUtil {

    /**
     * Builds a UTC (GMT) date; month counts from 1 (January) as in GPX and ISO text.
     */
    public static Date createDate(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, Calendar.JANUARY + month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTime();
    }

    /**
     * Parses the decimal number of length characters at offset, e.g. ("2012-07-20", 5, 2) gives 7.
     */
    public static int parseInt(String text, int offset, int length) {
        return Integer.parseInt(text.substring(offset, offset + length));
    }

    /**
     * Local date and time as "dd.MM.yyyy HH:mm:ss".
     */
    public static String formatDateTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        StringBuffer sb = new StringBuffer();
        appendPadded(sb, cal.get(Calendar.DAY_OF_MONTH)).append('.');
        appendPadded(sb, cal.get(Calendar.MONTH) - Calendar.JANUARY + 1).append('.');
        sb.append(cal.get(Calendar.YEAR)).append(' ');
        appendPadded(sb, cal.get(Calendar.HOUR_OF_DAY)).append(':');
        appendPadded(sb, cal.get(Calendar.MINUTE)).append(':');
        appendPadded(sb, cal.get(Calendar.SECOND));
        return sb.toString();
    }

    private static StringBuffer appendPadded(StringBuffer sb, int value) {
        if (value < 10) {
            sb.append('0');
        }
        return sb.append(value);
    }
}
