/*
 * Forecast callback for WidgetProvider. On success the forecast is saved through the
 * WeatherManager singleton before the load state is set and the views are rebuilt and pushed. Both
 * error callbacks mark FAILED and redraw, so every outcome ends with an updateWidgetViews call.
 * The views are not checked for null on any path here.
 */
package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public final class ForecastRemoteViewsListener implements WeatherClient.ForecastWeatherEventListener {
	
	final Context appContext;
	
	public ForecastRemoteViewsListener(Context context) {				
		appContext = context;
	}

	@Override
	public void onWeatherRetrieved(WeatherForecast forecast) {

		// Saving comes first, so the forecast is already stored when the widget views are rebuilt
		// afterwards.
		WeatherManager.getInstance(appContext).saveForecast(forecast);
		
		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.SUCESSED);
		
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);		
		WidgetProvider.updateWidgetViews(appContext, views);
	}

	@Override
	public void onWeatherError(WeatherLibException weatherError) {

		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.FAILED);
		
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);		
		WidgetProvider.updateWidgetViews(appContext, views);
	}

	@Override
	public void onConnectionError(Throwable connectionError) {

		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.FAILED);
		
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);		
		WidgetProvider.updateWidgetViews(appContext, views);
	}	
}
