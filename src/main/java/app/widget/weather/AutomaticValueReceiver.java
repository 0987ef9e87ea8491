/*
 * Broadcast receiver tied to one WidgetConfigActivity. It copies the "value" extra of a
 * set_automatic_value broadcast into that activity and ignores other actions. A missing extra is
 * passed on as null.
 */
package app.widget.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.mystical.power.timeofshadow.WidgetConfigActivity;

public class AutomaticValueReceiver extends BroadcastReceiver {
    final WidgetConfigActivity activity;

    public AutomaticValueReceiver(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if ("set_automatic_value".equals(intent.getAction())) {
            WidgetConfigActivity.setAutomaticValue(this.activity, intent.getStringExtra("value"));
        }
    }
}
