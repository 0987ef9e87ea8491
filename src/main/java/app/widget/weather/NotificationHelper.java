/*
 * Posts notifications whose click is sent to NotificationReceiver, and sets that receiver's
 * one-shot alarms for the update notification and for the theme and icon check. The promotion
 * notification is gated by a promo_shown flag in main_prefs, which markShown sets and show reads.
 * Every alarm and click intent names NotificationReceiver explicitly and uses request code 0, so
 * their PendingIntents differ only by action.
 */
package app.widget.weather;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.selravio.launcher.theme.lib.receiver.NotificationReceiver;
import app.theme.R;
import app.theme.mystical.power.timeofshadow.PromotionActivity;

public class NotificationHelper {

    // A day until the next update notification.
    private static final long UPDATE_DELAY = AlarmManager.INTERVAL_DAY;
    // Twelve hours until the next theme and icon check.
    private static final long THEME_CHECK_DELAY = AlarmManager.INTERVAL_HALF_DAY;

    /**
     * Every notification shares this id, so only the tag tells them apart; posting again with a
     * tag already shown replaces that notification.
     */
    private static final int NOTIFICATION_ID = 1;

    /** Shows content; a click sends NotificationReceiver its click action. */
    public static void showNotification(Context context, String content, String tag) {
        // The explicit class means only NotificationReceiver gets the click, whatever other
        // component might handle the action.
        Intent click = new Intent("app.selravio.themes.tab.notification.to.gp.reporter")
                .setClass(context, NotificationReceiver.class);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(PendingIntent.getBroadcast(context, 0, click, 0))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(tag, NOTIFICATION_ID, notification);
    }

    /** Shows the promotion text as a notification, unless markShown was called before. */
    public static void show(PromotionActivity activity) {
        // Defaults to false, so until markShown stores true each call posts again and replaces the
        // earlier promo notification, which has the same tag and id.
        if (prefs(activity).getBoolean("promo_shown", false)) {
            return;
        }
        showNotification(activity, PromotionActivity.getMessageText(activity), "promo");
    }

    public static void markShown(Activity activity) {
        prefs(activity).edit().putBoolean("promo_shown", true).apply();
    }

    public static void scheduleUpdate(Context context) {
        schedule(context, "app.selravio.launcher.notification.ACTION_UPDATE_NOTIFICATION", UPDATE_DELAY);
    }

    public static void scheduleThemeCheck(Context context) {
        schedule(context, "app.selravio.launcher.ACTION_CHECK_NEW_THEMES_AND_ICONS", THEME_CHECK_DELAY);
    }

    /** Whether the update alarm is set; it is lost, with its PendingIntent, when the device restarts. */
    public static boolean isScheduled(Context context) {
        // FLAG_NO_CREATE returns null rather than creating a PendingIntent, so this finds only one
        // that schedule already made with the same action, class and request code.
        return PendingIntent.getBroadcast(context, 0, alarmIntent(context,
                "app.selravio.launcher.notification.ACTION_UPDATE_NOTIFICATION"), PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * RTC counts wall-clock time and does not wake the device. The alarm fires once, so repeating
     * needs another call, and setting again with an equal PendingIntent replaces the pending
     * alarm.
     */
    private static void schedule(Context context, String action, long delay) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                System.currentTimeMillis() + delay, PendingIntent.getBroadcast(context, 0, alarmIntent(context, action), 0));
    }

    /**
     * With request code 0 for both alarms, the action alone keeps the update and check
     * PendingIntents apart.
     */
    private static Intent alarmIntent(Context context, String action) {
        return new Intent(action).setClass(context, NotificationReceiver.class);
    }

    /**
     * The same main_prefs file that PackageStore keeps homepkg in.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
    }
}
