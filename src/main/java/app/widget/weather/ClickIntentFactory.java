package app.widget.weather;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Builds the widget's clock click: the alarm list of whatever clock app the device has.
 */
public class ClickIntentFactory {

    /**
     * Returns null when no app handles the alarm list, so callers must allow a null click.
     */
    public static PendingIntent createClockIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
