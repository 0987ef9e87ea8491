/*
 * Receives the outcome of a city lookup from the weather library and drives the WidgetProvider
 * widget from it. Each callback records a load state before any view work. A found city starts a
 * weather fetch for the first match. An empty or null list, a library error or a connection error
 * rebuild and push the widget views at once.
 */
package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public final class CityListWidgetListener implements WeatherClient.CityEventListener {
	
	final Context appContext;
	
	public CityListWidgetListener(Context context) {
		this.appContext = context;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		
		// An empty result is still marked SUCESSED rather than FAILED; only the two error
		// callbacks record failure.
		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.SUCESSED);
			if (cities != null && cities.size() > 0) {				
				// Only the first city is used. For example, three matches fetch weather for index
				// 0 alone. This branch pushes no views itself.
				WidgetProvider.fetchWeather(appContext, cities.get(0).getId());
						
			} else {
				RemoteViews views = WidgetProvider.getRemoteViews(appContext);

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

		WidgetProvider.setLoadState(WidgetProvider.WeatherLoadState.FAILED);
		
		RemoteViews views = WidgetProvider.getRemoteViews(appContext);
		WidgetProvider.updateWidgetViews(appContext, views);
	}		
}
