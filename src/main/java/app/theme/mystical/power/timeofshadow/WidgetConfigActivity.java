/*
 * Preference screen built from R.xml.widget_preferences. Sync frequency and location show their
 * stored values as summaries, and the unit icon reflects tempUnit. Refresh, redraw, the unit and
 * the confirm button each get a listener built with this activity. Those listeners reach the
 * activity through the static methods below. While the screen is resumed, a receiver for
 * "set_automatic_value" broadcasts is registered; setAutomaticValue writes into the location
 * summary only while no city is stored.
 */
package app.theme.mystical.power.timeofshadow;

import android.appwidget.AppWidgetManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import app.theme.weather.pref.WeatherLocationPreference;
import app.widget.weather.AutomaticValueReceiver;
import app.widget.weather.LocationSettings;
import app.widget.weather.PreferenceChangeListener;
import app.widget.weather.PreferenceToastListener;
import app.widget.weather.RefreshPreferenceListener;
import app.widget.weather.TempUnitToggleListener;
import app.widget.weather.WidgetConfigConfirmListener;

/**
 * The widgets' settings, opened when a widget is placed and from the launcher.
 */
public class WidgetConfigActivity extends PreferenceActivity {

    /**
     * Created once with the activity, so each onResume registers and each onPause unregisters the
     * same receiver object.
     */
    private final AutomaticValueReceiver automaticValueReceiver = new AutomaticValueReceiver(this);
    /**
     * Read from settings in onCreate and changed only through setTempUnit; nothing here writes it
     * back to settings.
     */
    private String tempUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        addPreferencesFromResource(R.xml.widget_preferences);
        tempUnit = LocationSettings.getTempUnit(getContentResolver());

        PreferenceChangeListener changeListener = new PreferenceChangeListener(this);
        ListPreference syncPreference = (ListPreference) findPreference("sync_frequency");
        // getEntry returns the label that matches the stored value, or null if that value is not
        // among the entries, which leaves the summary empty.
        syncPreference.setValue(LocationSettings.getSyncFrequency(getContentResolver()));
        syncPreference.setSummary(syncPreference.getEntry());
        syncPreference.setOnPreferenceChangeListener(changeListener);

        Preference locationPreference = findPreference("location");
        // An empty stored location shows the automatic label; "id|name" shows its name part.
        locationPreference.setSummary(WeatherLocationPreference.getLocationName(this,
                LocationSettings.getLocation(getContentResolver())));
        locationPreference.setOnPreferenceChangeListener(changeListener);

        Preference unitPreference = findPreference(getString(R.string.pref_key_temp_unit));
        // Any value other than "C" shows the Fahrenheit icon.
        unitPreference.setIcon("C".equals(tempUnit) ? R.drawable.temp_unit_c : R.drawable.temp_unit_f);
        unitPreference.setOnPreferenceClickListener(new TempUnitToggleListener(this));

        findPreference("refresh").setOnPreferenceClickListener(new RefreshPreferenceListener(this));
        findPreference("redraw").setOnPreferenceClickListener(new PreferenceToastListener(this));
        findViewById(R.id.confirm).setOnClickListener(new WidgetConfigConfirmListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration and unregistration must stay paired across onResume and onPause;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(automaticValueReceiver, new IntentFilter("set_automatic_value"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(automaticValueReceiver);
        super.onPause();
    }

    /**
     * Reloads both widgets' weather.
     */
    public static void refresh(WidgetConfigActivity activity) {
        // The sync command makes WeatherUpdateService's Worker take its full reload path for both
        // widgets.
        activity.startService(WeatherUpdateService.getSyncCommand(activity));
    }

    /**
     * Shows the value found for the automatic (device) location, while no city is chosen.
     */
    public static void setAutomaticValue(WidgetConfigActivity activity, String value) {
        // Only an empty stored location, meaning automatic mode, lets the found value replace the
        // summary; a chosen city's name stays shown.
        if (TextUtils.isEmpty(LocationSettings.getLocation(activity.getContentResolver()))) {
            activity.findPreference("location").setSummary(value);
        }
    }

    public static int getAppWidgetId(WidgetConfigActivity activity) {
        // Without the extra, as when opened from the launcher, this returns INVALID_APPWIDGET_ID.
        return activity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public static String getTempUnit(WidgetConfigActivity activity) {
        return activity.tempUnit;
    }

    public static void setTempUnit(WidgetConfigActivity activity, String tempUnit) {
        activity.tempUnit = tempUnit;
    }
}
