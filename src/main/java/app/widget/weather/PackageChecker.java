package app.widget.weather;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class PackageChecker {

    public static boolean isInstalled(Context context, String pkg) {
        // The empty home package that PackageStore returns when none is saved counts as not
        // installed.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flags 0: only existence matters. A package that is not installed throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the home package saved by PackageStore. */
    public static void onNotificationClicked(Context context) {
        // With no home package saved, the link ends in an empty id.
        openStorePage(context, PackageStore.get(context));
    }

    public static void report(Context context, String source, String pkg) {
        EventTracker.track(context, source, pkg);
    }

    public static void openStorePage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Also started from a receiver's context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
