package app.widget.weather;

import app.theme.mystical.power.timeofshadow.R;

/**
 * Maps an OpenWeatherMap condition to the widget's icon for its group (2xx thunderstorm,
 * 3xx drizzle, 5xx rain, 6xx snow, 7xx atmosphere, 800 clear, 80x clouds).
 */
public class WeatherIconMapper {

    public static int getIconResource(String condition, int weatherId) {
        // Integer division picks the group: 501 gives 5 and 804 gives 8. Groups 0, 1, 4 and 9 and
        // up fall to default.
        switch (weatherId / 100) {
            case 2:
                return R.drawable.weather_thunder;
            case 3:
                return R.drawable.weather_drizzle;
            case 5:
                return R.drawable.weather_rain;
            case 6:
                return R.drawable.weather_snow;
            case 7:
                return R.drawable.weather_mist;
            case 8:
                // Only 800 is a clear sky. 801 to 804 are levels of cloud.
                return weatherId == 800 ? R.drawable.weather_clear : R.drawable.weather_clouds;
            default:
                // No known id: the condition's name still tells a clear sky from the rest.
                return "Clear".equalsIgnoreCase(condition) ? R.drawable.weather_clear : R.drawable.weather_clouds;
        }
    }
}
