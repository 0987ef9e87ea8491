/*
 * Preference click handler for WidgetConfigActivity. It uses the application context for the toast
 * and the Application object for ConfigRefresher, and marks every click as handled.
 */
package app.widget.weather;

import android.preference.Preference;
import android.widget.Toast;

import app.theme.mystical.power.timeofshadow.WidgetConfigActivity;

/**
 * Shows the preference title as a long toast and then refreshes the configuration.
 */
public class PreferenceToastListener implements Preference.OnPreferenceClickListener {
    final WidgetConfigActivity activity;

    public PreferenceToastListener(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Toast.makeText(this.activity.getApplicationContext(), preference.getTitle(), Toast.LENGTH_LONG).show();
        ConfigRefresher.refresh(this.activity.getApplication());
        return true;
    }
}
