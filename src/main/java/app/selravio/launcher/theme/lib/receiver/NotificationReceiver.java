/*
 * Handles three broadcast actions: re-showing a recommendation notification, checking for new
 * themes and icons, and reporting a click on the notification. The first two branches run only
 * while the home package saved in the "main_prefs" preferences is not installed, and each
 * reschedules its own next run through NotificationHelper. When no home package has been saved
 * yet, the update branch also sends a Volley JSON request for a package URL on the application's
 * shared request queue. The response and error listeners receive this receiver.
 */
package app.selravio.launcher.theme.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.theme.R;
import app.theme.mystical.power.timeofshadow.ThemeApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import app.widget.weather.NotificationHelper;
import app.widget.weather.ThemeUpdateHelper;
import app.widget.weather.GpReporter;
import app.widget.weather.PackageResponseListener;
import app.widget.weather.PackageErrorListener;
import app.widget.weather.Logger;
import app.widget.weather.DeviceInfo;
import app.widget.weather.UrlConfig;
import app.widget.weather.PackageChecker;
import app.widget.weather.PackageStore;

public class NotificationReceiver extends BroadcastReceiver {

    private static String TAG = "NotificationReceiver";

    /**
     * Returns "" when nothing is saved under "homepkg". onReceive treats that empty value as an
     * unknown home package and starts the package URL request.
     */
    public String getHomePackage(Context context) {
        SharedPreferences homePkgPrefs =
                context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        return homePkgPrefs.getString("homepkg", "");
    }

    private void requestPackageUrl(final Context context, String url) {
        Logger.log(TAG, "request pkg url:" + url);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new PackageResponseListener(this, context),
                new PackageErrorListener(this));
        req.setTag("obj");
        // A 3500 ms timeout, up to 3 retries and a backoff multiplier of 1.0, so every retry waits
        // the same 3500 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(3500, 3, 1.0f));
        // Runs before the request is queued, so it finishes before Volley can deliver either
        // listener callback.
        PackageStore.prepare();
        ThemeApplication.getRequestQueue().add(req);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String homePkg = getHomePackage(context);
        Logger.log(TAG, "NotificationReceiver:" + action + ", homePkg:" + homePkg);
        if ("app.selravio.launcher.notification.ACTION_UPDATE_NOTIFICATION".equals(action)) {
            if (!PackageChecker.isInstalled(context, homePkg)) {
                if (TextUtils.isEmpty(homePkg)) {
                    requestPackageUrl(context, UrlConfig.PACKAGE_URL + DeviceInfo.getParams(context));
                }
                NotificationHelper.showNotification(context, context.getString(R.string.notification_content),
                        "recommend_cobo");
                // Only the not-installed branch reschedules. Once the home package is installed,
                // this update chain stops. The theme check below stops the same way.
                NotificationHelper.scheduleUpdate(context);
            }
        } else if ("app.selravio.launcher.ACTION_CHECK_NEW_THEMES_AND_ICONS".equals(action)) {
            if (!PackageChecker.isInstalled(context, homePkg)) {
                ThemeUpdateHelper.checkNewThemes(context);
                ThemeUpdateHelper.checkNewIcons(context);
                NotificationHelper.scheduleThemeCheck(context);
            }
        } else if ("app.selravio.themes.tab.notification.to.gp.reporter".equals(action)) {
            // This branch does not check the install state, so it reports every click.
            PackageChecker.onNotificationClicked(context);
            PackageChecker.report(context, "NF_"
                    + context.getString(R.string.app_name), homePkg);
            GpReporter.getInstance(context).send();
        }
    }

}
