/*
 * City-lookup callback for WeatherWidgetProvider, parallel to CityListWidgetListener but calling
 * buildViews and updateWidget instead. Every callback sets the load state first. The first city
 * found triggers updateWeather with its id. With no cities, or on either kind of error, the views
 * are rebuilt and applied immediately, so the widget never waits on a lookup that produced
 * nothing.
 */
package app.widget.weather;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.mystical.power.timeofshadow.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public final class CityRemoteViewsListener implements WeatherClient.CityEventListener {
	
	final Context appContext;
	
	public CityRemoteViewsListener(Context context) {				
		appContext = context;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		
		// Success is recorded even for a null or empty list; failure is reserved for the error
		// callbacks.
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.SUCESSED);
			if (cities != null && cities.size() > 0) {				
				// For example, a list of two matches updates weather for the first city's id only,
				// and no views are built on this path.
				WeatherWidgetProvider.updateWeather(appContext, cities.get(0).getId());
						
			} else {
				RemoteViews views = WeatherWidgetProvider.buildViews(appContext);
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

		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.FAILED);
		
		RemoteViews views = WeatherWidgetProvider.buildViews(appContext);		
		WeatherWidgetProvider.updateWidget(appContext, views);
	}		
}
