/*
 * Static date helpers: the number of days in a month via Calendar, and a short relative-time label
 * built from minute, hour and day constants in milliseconds.
 */
package chance.program.liumin.bigchance.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    // month is 0-based, as Calendar.MONTH gives it
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 count;
        // getActualMaximum then gives 28 to 31, for example 29 for a leap-year February.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // relative time for recent dates, the date itself after a week
    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A future date gives a negative diff and also reads as just now.
        if (diff < MINUTE) {
            return "just now";
        }
        if (diff < HOUR) {
            // Integer division truncates: 119 seconds gives "1 minutes ago", and exactly 7 days
            // falls through to the full date.
            return diff / MINUTE + " minutes ago";
        }
        if (diff < DAY) {
            return diff / HOUR + " hours ago";
        }
        if (diff < 7 * DAY) {
            return diff / DAY + " days ago";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
