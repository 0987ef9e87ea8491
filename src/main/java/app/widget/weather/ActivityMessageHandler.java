/*
 * Handles messages for a PromotionActivity on this handler's looper, reaching the activity's state
 * through its static accessors. Message 2 drives a bounded retry loop that binds the remote
 * service. Message 4 is posted by JsonResponseListener once a promoted package has been stored. It
 * either binds the service, when that package is installed, or shows the prompt and a
 * notification.
 */
package app.widget.weather;

import android.os.Handler;
import android.os.Message;

import app.theme.mystical.power.timeofshadow.PromotionActivity;

public class ActivityMessageHandler extends Handler {
    final PromotionActivity activity;

    public ActivityMessageHandler(PromotionActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // bind the service, retrying once a second while fewer than three attempts were made
                if (this.activity.remoteService == null) {
                    this.activity.bindRemoteService();
                    PromotionActivity.incrementBindAttempts(this.activity);
                    // The count rises before this check. If it starts at zero, binds run at 0 s, 1
                    // s and 2 s, and after the third no message is posted. A connection that
                    // arrives earlier makes remoteService non-null and stops the loop.
                    if (PromotionActivity.getBindAttempts(this.activity) < 3) {
                        PromotionActivity.getMessageHandler(this.activity).sendEmptyMessageDelayed(2, 1000);
                    }
                }
                return;
            case 4:
                if (PackageChecker.isInstalled(this.activity, PromotionActivity.getPromoPackage(this.activity))) {
                    EventTracker.track(this.activity, "open", "1");
                    // Installed case: bind only if no connection exists yet, and skip the prompt
                    // and notification.
                    if (this.activity.remoteService == null) {
                        this.activity.bindRemoteService();
                    }
                    return;
                }
                // Not installed: show the prompt with the stored message and button texts, track
                // "0", then show the notification and record that it was shown.
                PromotionActivity.getPromptView(this.activity).show(PromotionActivity.getMessageText(this.activity), PromotionActivity.getButtonText(this.activity));
                EventTracker.track(this.activity, "open", "0");
                NotificationHelper.show(this.activity);
                NotificationHelper.markShown(this.activity);
                return;
            // Any other what value is ignored.
            default:
                return;
        }
    }
}
