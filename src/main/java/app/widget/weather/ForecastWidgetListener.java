package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.ForecastWidgetProvider;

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
		ForecastWidgetProvider.setLoadState(ForecastWidgetProvider.LoadState.SUCESSED);

		// update remote views
		RemoteViews views = ForecastWidgetProvider.buildViews(this.appContext);
		ForecastWidgetProvider.updateWidget(this.appContext, views);
	}

	@Override
	public void onWeatherError(WeatherLibException e) {

		// set widget to failed load state
		ForecastWidgetProvider.setLoadState(ForecastWidgetProvider.LoadState.FAILED);

		RemoteViews views = ForecastWidgetProvider.buildViews(this.appContext);
		ForecastWidgetProvider.updateWidget(this.appContext, views);
	}

	@Override
	public void onConnectionError(Throwable e) {

		ForecastWidgetProvider.setLoadState(ForecastWidgetProvider.LoadState.FAILED);

		RemoteViews views = ForecastWidgetProvider.buildViews(this.appContext);
		ForecastWidgetProvider.updateWidget(this.appContext, views);
	}
}
