package app.widget.weather;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Whole days from date (in pattern) to now; negative for a date further than a day ahead. */
    public static long daysFromNow(String date, String pattern) {
        try {
            long then = new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            // Division truncates toward zero: 36 hours ago gives 1, 23 hours ago gives 0, and so
            // does a date under a day ahead.
            return (System.currentTimeMillis() - then) / DAY_MS;
        } catch (Exception e) {
            // A missing or unreadable date gives 1: ThemeObj then sets its final flag 2, so the
            // entry is not taken as new and the date is not parsed again.
            return 1;
        }
    }
}
