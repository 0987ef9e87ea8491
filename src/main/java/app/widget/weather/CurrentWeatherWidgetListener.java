/*
 * Current-weather callback for WidgetProvider, with the same flow as
 * CurrentWeatherRemoteViewsListener. The state is set, the weather is saved through
 * WeatherManager, and the views are rebuilt and pushed only when non-null. A library error marks
 * FAILED and redraws. A connection error redraws without touching the load state.
 */
package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class CurrentWeatherWidgetListener implements WeatherClient.WeatherEventListener {
	
	final Context appContext;
	
	public CurrentWeatherWidgetListener(Context context) {
		appContext = context;
	}
	
	@Override
	public void onWeatherRetrieved(CurrentWeather currentWeather) {
		
		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.SUCESSED);
		
		// save current weather info
		WeatherManager.getInstance(appContext).saveCurrentWeather(currentWeather);
		
		// update current weather views
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);
		
		// Null views are skipped here, but the error callbacks below apply the result of
		// getRemoteViews unchecked.
		if (views != null) {								
			WidgetProvider.updateWidgetViews(appContext, views);
		}
	}

	@Override
	public void onWeatherError(WeatherLibException weatherError) {
		
		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.FAILED);
		
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);
		WidgetProvider.updateWidgetViews(appContext, views);
	}

	@Override
	public void onConnectionError(Throwable connectionError) {
		
		// The load state is left unchanged on a connection error, unlike onWeatherError.
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);
		WidgetProvider.updateWidgetViews(appContext, views);
	}	
}
