/*
 * Confirm-button handler of the widget configuration screen. setResult is called before finish,
 * because a result set after finishing would not reach the launching host.
 */
package app.widget.weather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import app.theme.mystical.power.timeofshadow.WidgetConfigActivity;

/**
 * Returns RESULT_OK with the widget id, refreshes the configuration, and then closes the
 * screen.
 */
public class WidgetConfigConfirmListener implements View.OnClickListener {
    final WidgetConfigActivity activity;

    public WidgetConfigConfirmListener(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The id comes from the activity, so the result names the widget being configured.
        this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetConfigActivity.getAppWidgetId(this.activity)));
        ConfigRefresher.refresh(this.activity.getApplication());
        this.activity.finish();
    }
}
