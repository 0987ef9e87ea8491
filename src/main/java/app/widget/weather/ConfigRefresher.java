package app.widget.weather;

import android.content.Context;

import app.theme.mystical.power.timeofshadow.WeatherUpdateService;

/**
 * Redraws both widgets after a setting changed, through the update service's worker.
 */
public class ConfigRefresher {

    /**
     * Only queues the redraw on the service's worker, starting the service if needed.
     */
    public static void refresh(Context context) {
        WeatherUpdateService.update(context);
    }
}
