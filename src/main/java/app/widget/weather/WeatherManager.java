/*
 * Single process-wide holder for the weather library client, its configuration, and the last
 * current weather and forecast that callers saved. getInstance stores the application context, so
 * the holder can outlive the activity or service that first asked for it. The client is built
 * lazily from the same WeatherConfig object that getWeatherConfig returns.
 */
package app.widget.weather;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * Holds the one weather client with its configuration, and the last weather it delivered.
 */
public class WeatherManager {

    private static WeatherManager instance;

    private final Context context;
    /**
     * Created once with the manager and never replaced, so every getWeatherConfig call returns
     * this same object.
     */
    private final WeatherConfig weatherConfig = new WeatherConfig();
    private WeatherClient weatherClient;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first callers on different threads cannot create two instances; a later
     * call's context is ignored.
     */
    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds the client on first use; null when the provider cannot be created.
     */
    public synchronized WeatherClient getWeatherClient() {
        if (weatherClient == null) {
            try {
                // Uses the OpenWeatherMap provider with the standard HTTP client and this
                // manager's config.
                weatherClient = new WeatherClient.ClientBuilder().attach(context)
                        .httpClient(StandardHttpClient.class)
                        .provider(new OpenweathermapProviderType())
                        .config(weatherConfig)
                        .build();
            } catch (WeatherProviderInstantiationException e) {
                // A failure is not remembered: weatherClient stays null, so the next call tries to
                // build the client again.
                return null;
            }
        }
        return weatherClient;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    /**
     * Kept in memory only; null until first saved and gone when the process ends.
     */
    public void saveCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void saveForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }
}
