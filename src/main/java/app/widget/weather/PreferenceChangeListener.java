/*
 * Preference-change handler for WidgetConfigActivity that updates the summary and stores the value
 * through LocationSettings. List preferences are treated as the sync frequency and also reschedule
 * syncing. WeatherLocationPreference values are stored as the location. Any other preference only
 * shows its value as the summary.
 */
package app.widget.weather;

import android.preference.ListPreference;
import android.preference.Preference;

import app.theme.mystical.power.timeofshadow.WidgetConfigActivity;
import app.theme.weather.pref.WeatherLocationPreference;

public class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final WidgetConfigActivity activity;

    public PreferenceChangeListener(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            String stringValue = newValue.toString();
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            // findIndexOfValue returns -1 for a value not among the entry values, and the summary
            // then becomes the literal text "null".
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : "null");
            listPreference.setValueIndex(prefIndex);
            // The raw value string, not its entry label, is stored, and reschedule runs after the
            // store.
            LocationSettings.setSyncFrequency(this.activity.getContentResolver(), stringValue);
            SyncScheduler.reschedule(this.activity);
        } else if (preference instanceof WeatherLocationPreference) {
            String locationId = newValue.toString();
            preference.setSummary(WeatherLocationPreference.getLocationName(this.activity.getApplicationContext(), locationId));
            LocationSettings.setLocation(this.activity.getContentResolver(), locationId);
        } else {
            preference.setSummary(newValue.toString());
        }
        // Returning true lets the preference persist newValue in every branch.
        return true;
    }
}
