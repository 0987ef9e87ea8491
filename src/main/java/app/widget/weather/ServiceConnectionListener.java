/*
 * Keeps PromotionActivity.remoteService in step with the binding. It becomes the IRemoteService
 * proxy on connect and null on disconnect. ActivityMessageHandler checks that field before binding
 * again. Log lines are written only when isDebug is true.
 */
package app.widget.weather;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.theme.mystical.power.timeofshadow.PromotionActivity;

public class ServiceConnectionListener implements ServiceConnection {
    final PromotionActivity activity;

    public ServiceConnectionListener(PromotionActivity activity) {
        this.activity = activity;
    }

    public void onServiceDisconnected(ComponentName name) {
        if (PromotionActivity.isDebug()) {
            Logger.log("PromotionActivity", "onServiceDisconnected name  == " + name);
        }
        this.activity.remoteService = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        if (PromotionActivity.isDebug()) {
            Logger.log("PromotionActivity", "onServiceConnected name  == " + name);
        }
        this.activity.remoteService = IRemoteService.Stub.asInterface(service);
    }
}
