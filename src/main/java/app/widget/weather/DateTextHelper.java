/*
 * Process-wide singleton holding the pattern strings set by the setters and, after refresh, six
 * texts formatted from one shared Date. The getters return null before the first refresh and keep
 * the old texts until the next one, so refresh must follow any pattern change. Every text except
 * the weekday uses the default locale as it is at refresh time; the weekday uses weekLocale.
 */
package app.widget.weather;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the widgets' time and date patterns and the texts last formatted with them by refresh.
 */
public class DateTextHelper {

    /**
     * Created when the class loads, so every caller shares the same patterns and texts.
     */
    private static final DateTextHelper instance = new DateTextHelper();

    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MMMM";
    private String dayPattern = "dd";
    private String weekPattern = "EEEE";
    /**
     * Read once when the class loads; a later change of the default locale reaches the weekday
     * only through setWeekFormat.
     */
    private Locale weekLocale = Locale.getDefault();

    private String amPm;
    private String hour;
    private String minute;
    private String month;
    private String day;
    private String weekday;

    public static DateTextHelper getInstance() {
        return instance;
    }

    public void setTimeFormat(String hourPattern, String minutePattern) {
        this.hourPattern = hourPattern;
        this.minutePattern = minutePattern;
    }

    public void setDateFormat(String monthPattern, String dayPattern, String yearPattern) {
        this.monthPattern = monthPattern;
        this.dayPattern = dayPattern;
    }

    public void setWeekFormat(String weekPattern, Locale weekLocale) {
        this.weekPattern = weekPattern;
        this.weekLocale = weekLocale;
    }

    public void refresh(Context context) {
        // One Date for all six texts keeps them consistent: at 12:59:59.999, separate Dates could
        // pair hour 12 with minute 00.
        Date now = new Date();
        Locale locale = Locale.getDefault();
        // Pattern "a" always gives the AM/PM marker, even when the hour pattern is the 0 to 23
        // "HH".
        amPm = new SimpleDateFormat("a", locale).format(now);
        // A new SimpleDateFormat on each refresh means no formatter instance is shared between
        // calls or threads.
        hour = new SimpleDateFormat(hourPattern, locale).format(now);
        minute = new SimpleDateFormat(minutePattern, locale).format(now);
        month = new SimpleDateFormat(monthPattern, locale).format(now);
        day = new SimpleDateFormat(dayPattern, locale).format(now);
        // With weekLocale set to Locale.FRENCH and "EEEE", the weekday reads "lundi" while the
        // other texts stay in the default locale.
        weekday = new SimpleDateFormat(weekPattern, weekLocale).format(now);
    }

    public String getAmPm() {
        return amPm;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getWeekday() {
        return weekday;
    }
}
