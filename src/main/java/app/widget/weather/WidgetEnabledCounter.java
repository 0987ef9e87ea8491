/*
 * Process-wide count of enabled widgets, held in a static field. When a disable brings it to zero
 * or below, it is reset to zero and WeatherUpdateService is stopped. For example, two enables
 * followed by two disables reach 0 and stop the service.
 */
package app.widget.weather;

import android.content.Context;
import android.util.Log;

import app.theme.mystical.power.timeofshadow.WeatherUpdateService;

public class WidgetEnabledCounter {

    private static int enabledCount = 0;

    public static void onWidgetEnabled(Context context) {
        enabledCount++;
        Log.i("WeatherUpdateService", "onWidgetEnabled count: " + enabledCount);
    }

    public static void onWidgetDisabled(Context context) {
        enabledCount--;
        Log.i("WeatherUpdateService", "onWidgetDisabled count: " + enabledCount);

        if (enabledCount <= 0) {
            enabledCount = 0;

            WeatherUpdateService.stop(context);
        }
    }
}
