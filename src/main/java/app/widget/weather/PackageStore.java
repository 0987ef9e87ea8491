package app.widget.weather;

import android.content.Context;

/**
 * Keeps the home package under "homepkg" in "main_prefs", where NotificationReceiver reads it.
 */
public class PackageStore {

    // The package saved since the last prepare(); null while the current request has no answer.
    private static String lastSaved;

    /** Starts a request's record: clears what the previous request saved. */
    public static void prepare() {
        lastSaved = null;
    }

    public static void save(Context context, String pkg) {
        lastSaved = pkg;
        context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit()
                .putString("homepkg", pkg).apply();
    }

    public static String get(Context context) {
        return context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getString("homepkg", "");
    }

    public static String getLastSaved() {
        return lastSaved;
    }
}
