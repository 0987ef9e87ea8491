package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.SecondaryWeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Saves the current weather and redraws the secondary widget.
 */
public final class CurrentWeatherRemoteViewsListener implements WeatherClient.WeatherEventListener {
	
	final Context appContext;
	
	public CurrentWeatherRemoteViewsListener(Context context) {
		appContext = context;
	}
	
	@Override
	public void onWeatherRetrieved(CurrentWeather currentWeather) {
		
		// Set the state before building the views, because the views read it.
		SecondaryWeatherWidgetProvider.setLoadState(SecondaryWeatherWidgetProvider.Status.SUCESSED);
		
		// save current weather info
		WeatherManager.getInstance(appContext).saveCurrentWeather(currentWeather);
		
		// update current weather views
		RemoteViews views = SecondaryWeatherWidgetProvider.getRemoteViews(appContext);
		
		// If the views are null, no update is made.
		if (views != null) {								
			SecondaryWeatherWidgetProvider.updateWidgetViews(appContext, views);
		}
	}

	@Override
	public void onWeatherError(WeatherLibException weatherError) {
		
		SecondaryWeatherWidgetProvider.setLoadState(SecondaryWeatherWidgetProvider.Status.FAILED);
		
		RemoteViews views = SecondaryWeatherWidgetProvider.getRemoteViews(appContext);
		SecondaryWeatherWidgetProvider.updateWidgetViews(appContext, views);
	}

	/**
	 * The load state is left unchanged, unlike the weather-error path.
	 */
	@Override
	public void onConnectionError(Throwable connectionError) {
		
		RemoteViews views = SecondaryWeatherWidgetProvider.getRemoteViews(appContext);
		SecondaryWeatherWidgetProvider.updateWidgetViews(appContext, views);
	}	
}
