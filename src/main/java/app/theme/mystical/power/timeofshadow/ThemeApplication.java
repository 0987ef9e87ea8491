package app.theme.mystical.power.timeofshadow;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.widget.weather.NotificationHelper;

public class ThemeApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
        // The first alarms; NotificationReceiver sets each next one, so a process started for an
        // alarm must not push them back.
        if (!NotificationHelper.isScheduled(this)) {
            NotificationHelper.scheduleUpdate(this);
            NotificationHelper.scheduleThemeCheck(this);
        }
    }
}
