/*
 * Shows what WeatherManager already holds, without fetching: current weather goes into one text
 * view and one line per forecast day into another. No current weather shows a placeholder string;
 * no forecast leaves the forecast text empty. Every temperature goes through temperature, which
 * treats stored values as Fahrenheit and converts them by the unit setting.
 */
package app.theme.mystical.power.timeofshadow;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import app.widget.weather.LocationSettings;
import app.widget.weather.WeatherManager;

/**
 * Opened from the widgets' weather area: the saved current weather and the forecast days, in the
 * chosen unit.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // The unit must be non-null, since temperature calls unit.equals on it; "C" selects
        // Celsius and any other value keeps Fahrenheit.
        String unit = LocationSettings.getTempUnit(getContentResolver());
        CurrentWeather current = WeatherManager.getInstance(this).getCurrentWeather();
        TextView currentView = (TextView) findViewById(R.id.weather_current);
        if (current == null) {
            currentView.setText(R.string.weather_no_data);
        } else {
            currentView.setText(current.weather.currentCondition.getDescr() + "  "
                    + temperature(current.weather.temperature.getTemp(), unit));
        }
        WeatherForecast forecast = WeatherManager.getInstance(this).getForecast();
        StringBuilder days = new StringBuilder();
        if (forecast != null) {
            for (DayForecast day : forecast.getForecast()) {
                // The forecast's timestamp is in seconds.
                days.append(DateFormat.format("EEE dd/MM", day.timestamp * 1000)).append("  ")
                        .append(day.weather.currentCondition.getDescr()).append("  ")
                        .append(temperature(day.forecastTemp.min, unit)).append(" / ")
                        .append(temperature(day.forecastTemp.max, unit)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.weather_forecast)).setText(days);
    }

    /**
     * The float is truncated toward zero before conversion: temperature(71.9f, "F") calls
     * convertTemperature(71, false) and appends "°F".
     */
    private static String temperature(float fahrenheit, String unit) {
        return LocationSettings.convertTemperature((int) fahrenheit, unit.equals("C")) + "°" + unit;
    }
}
