package app.widget.weather;

import android.content.Context;

/**
 * Keeps the home package under "homepkg" in "main_prefs", where NotificationReceiver reads it.
 */
public class PackageStore {

    /** Called before each package request; the preferences need no setup, so there is nothing to do. */
    public static void prepare() {
    }

    public static void save(Context context, String pkg) {
        context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit()
                .putString("homepkg", pkg).apply();
    }

    public static String get(Context context) {
        // Returns "" rather than null when nothing is saved.
        return context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getString("homepkg", "");
    }
}
