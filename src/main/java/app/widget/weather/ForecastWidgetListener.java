/*
 * Forecast callback for WeatherWidgetProvider, the counterpart of ForecastRemoteViewsListener.
 * Success stores the forecast through WeatherManager, marks the state, and rebuilds and applies
 * the views. Library and connection errors both mark FAILED and redraw. Every callback ends with
 * updateWidget, and none checks the built views for null.
 */
package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public final class ForecastWidgetListener implements WeatherClient.ForecastWeatherEventListener {

	final Context appContext;

	public ForecastWidgetListener(Context context) {
		appContext = context;
	}

	@Override
	public void onWeatherRetrieved(WeatherForecast forecast) {

		// save forecast
		WeatherManager.getInstance(this.appContext).saveForecast(forecast);

		// set widget to sucessed load state
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.SUCESSED);

		// update remote views
		RemoteViews views = WeatherWidgetProvider.buildViews(this.appContext);
		// Runs after the save and the state change, so the rebuild happens with both already in
		// place.
		WeatherWidgetProvider.updateWidget(this.appContext, views);
	}

	@Override
	public void onWeatherError(WeatherLibException e) {

		// set widget to failed load state
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.FAILED);

		// Redraw after the failure state is set, with the same build-then-update pair used on
		// success.
		RemoteViews views = WeatherWidgetProvider.buildViews(this.appContext);
		WeatherWidgetProvider.updateWidget(this.appContext, views);
	}

	@Override
	public void onConnectionError(Throwable e) {

		// Unlike the current-weather listeners, a connection error here also records FAILED.
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.FAILED);

		RemoteViews views = WeatherWidgetProvider.buildViews(this.appContext);
		WeatherWidgetProvider.updateWidget(this.appContext, views);
	}
}
