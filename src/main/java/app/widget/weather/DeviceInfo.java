/*
 * Builds the query string that identifies this app to the promotion server from its package name,
 * version name, default locale and SDK level.
 */
package app.widget.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    /** The query string sent to the promotion server: package, app version, locale, SDK level. */
    public static String getParams(Context context) {
        String pkg = context.getPackageName();
        String version = "";
        try {
            // If the package manager cannot find the app's own package, the version stays empty
            // and the query is sent with an empty ver value.
            version = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Uri.encode keeps an & or = in a value from splitting the query.
        return "pkg=" + Uri.encode(pkg) + "&ver=" + Uri.encode(version)
                + "&locale=" + Uri.encode(Locale.getDefault().toString()) + "&sdk=" + Build.VERSION.SDK_INT;
    }
}
