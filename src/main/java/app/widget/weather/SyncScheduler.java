/*
 * Rearms the repeating sync alarm for WeatherUpdateService from the frequency stored in
 * LocationSettings.
 */
package app.widget.weather;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import app.theme.mystical.power.timeofshadow.WeatherUpdateService;

/**
 * Repeats the update service's sync command at the stored frequency; "-1" means no sync.
 */
public class SyncScheduler {

    public static void reschedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means a change to "-1" leaves no alarm, and a new frequency replaces
        // the old alarm instead of adding a second.
        alarmManager.cancel(WeatherUpdateService.getSyncIntent(context));
        String minutes = LocationSettings.getSyncFrequency(context.getContentResolver());
        if (!"-1".equals(minutes)) {
            // Minutes to milliseconds: the default "60" gives 3,600,000. The first sync is one
            // interval from now on elapsed time, which does not wake the device. Any other
            // non-numeric value makes parseLong throw.
            long interval = Long.parseLong(minutes) * 60 * 1000;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + interval, interval,
                    WeatherUpdateService.getSyncIntent(context));
        }
    }
}
