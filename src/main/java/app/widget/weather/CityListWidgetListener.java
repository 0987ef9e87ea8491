package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Fetches the weather for the first matching city, or redraws the widget when there is none.
 */
public final class CityListWidgetListener implements WeatherClient.CityEventListener {
	
	final Context appContext;
	
	public CityListWidgetListener(Context context) {
		this.appContext = context;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		
		// The state is set to SUCESSED even when the list is empty, so an empty result is drawn as
		// a successful load.
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.WeatherLoadState.SUCESSED);
			// Only the first city is used; the others are ignored.
			if (cities != null && cities.size() > 0) {				
				WeatherWidgetProvider.fetchWeather(appContext, cities.get(0).getId());
						
			} else {
				// No cities were found, so the widget is redrawn here because no weather fetch
				// will do it.
				RemoteViews views = WeatherWidgetProvider.getRemoteViews(appContext);

				WeatherWidgetProvider.updateWidgetViews(appContext, views);
			}
	}


	@Override
	public void onWeatherError(WeatherLibException weatherError) {

		// Set the failed state before building the views so that they show the error.
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.WeatherLoadState.FAILED);
		
		RemoteViews views = WeatherWidgetProvider.getRemoteViews(appContext);
		WeatherWidgetProvider.updateWidgetViews(appContext, views);
	}

	@Override
	public void onConnectionError(Throwable connectionError) {

		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.WeatherLoadState.FAILED);
		
		RemoteViews views = WeatherWidgetProvider.getRemoteViews(appContext);
		WeatherWidgetProvider.updateWidgetViews(appContext, views);
	}		
}
