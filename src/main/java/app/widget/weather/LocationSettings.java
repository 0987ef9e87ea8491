package app.widget.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The widgets' weather settings, kept in the system settings so that every component reads them
 * through its ContentResolver.
 */
public class LocationSettings {

    private static final String KEY_LOCATION = "weather_widget_location";
    private static final String KEY_TEMP_UNIT = "weather_widget_temp_unit";
    private static final String KEY_SYNC_FREQUENCY = "weather_widget_sync_frequency";

    public static String getLocation(ContentResolver resolver) {
        return Settings.System.getString(resolver, KEY_LOCATION);
    }

    public static void setLocation(ContentResolver resolver, String location) {
        Settings.System.putString(resolver, KEY_LOCATION, location);
    }

    public static String getTempUnit(ContentResolver resolver) {
        String unit = Settings.System.getString(resolver, KEY_TEMP_UNIT);
        // An unset unit reads as Fahrenheit, matching the imperial data.
        return unit == null ? "F" : unit;
    }

    public static void setTempUnit(ContentResolver resolver, String unit) {
        Settings.System.putString(resolver, KEY_TEMP_UNIT, unit);
    }

    /**
     * Minutes between weather syncs, or "-1" for none.
     */
    public static String getSyncFrequency(ContentResolver resolver) {
        String minutes = Settings.System.getString(resolver, KEY_SYNC_FREQUENCY);
        // An unset frequency reads as hourly. The value stays a string, and SyncScheduler parses
        // it.
        return minutes == null ? "60" : minutes;
    }

    public static void setSyncFrequency(ContentResolver resolver, String minutes) {
        Settings.System.putString(resolver, KEY_SYNC_FREQUENCY, minutes);
    }

    /**
     * Weather arrives in imperial units; the widgets convert at draw time.
     */
    public static int convertTemperature(int fahrenheit, boolean toCelsius) {
        // Multiplying before dividing by 9f keeps the fraction until rounding. 50 F gives 90 / 9 =
        // 10, and 0 F gives -17.78, which rounds to -18.
        return toCelsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
    }

    /**
     * The best enabled location provider, or null when the device has none enabled.
     */
    public static String getLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly true, only providers that are switched on count. An empty Criteria
        // accepts any of them.
        return manager.getBestProvider(new Criteria(), true);
    }
}
