/*
 * Preference click handler that flips the temperature unit between "C" and "F". It swaps the icon
 * to match and then stores the result through LocationSettings.
 */
package app.widget.weather;

import android.preference.Preference;

import app.theme.mystical.power.timeofshadow.WidgetConfigActivity;
import app.theme.weather.R;

public class TempUnitToggleListener implements Preference.OnPreferenceClickListener {
    final WidgetConfigActivity activity;

    public TempUnitToggleListener(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Any value other than "C", including null, switches to "C". So "C" becomes "F", and "F"
        // or null becomes "C".
        if ("C".equals(WidgetConfigActivity.getTempUnit(this.activity))) {
            preference.setIcon(R.drawable.temp_unit_f);
            WidgetConfigActivity.setTempUnit(this.activity, "F");
        } else {
            preference.setIcon(R.drawable.temp_unit_c);
            WidgetConfigActivity.setTempUnit(this.activity, "C");
        }
        // The unit is read back after the toggle, so the stored value matches the icon just set.
        LocationSettings.setTempUnit(this.activity.getContentResolver(), WidgetConfigActivity.getTempUnit(this.activity));
        return true;
    }
}
