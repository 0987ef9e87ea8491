/*
 * Handles the current-weather result for WeatherWidgetProvider. On success it records SUCESSED,
 * saves the weather through the WeatherManager singleton before rebuilding the views, and applies
 * them. A library error records FAILED and redraws. A connection error only redraws and leaves the
 * load state as it was.
 */
package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class CurrentWeatherRemoteViewsListener implements WeatherClient.WeatherEventListener {
	
	final Context appContext;
	
	public CurrentWeatherRemoteViewsListener(Context context) {
		appContext = context;
	}
	
	@Override
	public void onWeatherRetrieved(CurrentWeather currentWeather) {
		
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.SUCESSED);
		
		// save current weather info
		WeatherManager.getInstance(appContext).saveCurrentWeather(currentWeather);
		
		// update current weather views
		RemoteViews views = WeatherWidgetProvider.buildViews(appContext);
		
		// Only this path checks for null views; the two error paths hand whatever buildViews
		// returns straight to updateWidget.
		if (views != null) {								
			WeatherWidgetProvider.updateWidget(appContext, views);
		}
	}

	@Override
	public void onWeatherError(WeatherLibException weatherError) {
		
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.FAILED);
		
		RemoteViews views = WeatherWidgetProvider.buildViews(appContext);
		WeatherWidgetProvider.updateWidget(appContext, views);
	}

	@Override
	public void onConnectionError(Throwable connectionError) {
		
		// No setLoadState call here, so the widget is redrawn under whichever state was last set.
		RemoteViews views = WeatherWidgetProvider.buildViews(appContext);
		WeatherWidgetProvider.updateWidget(appContext, views);
	}	
}
