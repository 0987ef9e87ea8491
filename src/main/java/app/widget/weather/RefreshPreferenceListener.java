/*
 * Preference click handler that hands every click to WidgetConfigActivity.refresh for its activity
 * and returns true, so the click counts as handled.
 */
package app.widget.weather;

import android.preference.Preference;

import app.theme.mystical.power.timeofshadow.WidgetConfigActivity;

public class RefreshPreferenceListener implements Preference.OnPreferenceClickListener {

    final WidgetConfigActivity activity;

    public RefreshPreferenceListener(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        WidgetConfigActivity.refresh(this.activity);
        return true;
    }
}
