/*
 * A dialog text preference that turns a typed city name into the stored location value.
 * onBindDialogView fills the box from LocationSettings, not from this preference's own text.
 * onDialogClosed either stores an empty value or starts a search on a new thread; its callbacks
 * are posted to the main looper, where the first match is stored or a not-found toast shows.
 * Storing goes through callChangeListener, so a listener can refuse it. Otherwise the text is
 * saved and both widgets are redrawn through ConfigRefresher.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

import app.theme.weather.R;
import app.widget.weather.ConfigRefresher;
import app.widget.weather.LocationSettings;
import app.widget.weather.WeatherManager;

/**
 * The user types a city name; the first city the weather service finds for it is stored as one
 * value, "id|name". An empty value means the device location is used.
 */
public class WeatherLocationPreference extends EditTextPreference {

    /**
     * Only the first separator splits the value, so a name may itself contain "|".
     */
    private static final String SEPARATOR = "|";

    public WeatherLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String getLocationId(String value) {
        // "123|London" gives "123", and an empty value gives "".
        return TextUtils.isEmpty(value) ? "" : value.substring(0, value.indexOf(SEPARATOR));
    }

    public static String getLocationName(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return context.getString(R.string.location_automatic);
        }
        // Everything after the first separator is the name: "123|London" gives "London", and
        // "1|a|b" gives "a|b".
        return value.substring(value.indexOf(SEPARATOR) + 1);
    }

    /**
     * The box shows the chosen city's name, not the stored value, and stays empty while the device
     * location is used.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        String value = LocationSettings.getLocation(getContext().getContentResolver());
        // Leaving the box empty in automatic mode means pressing OK without typing keeps the
        // automatic location, instead of searching for the label's text.
        getEditText().setText(TextUtils.isEmpty(value) ? "" : getLocationName(getContext(), value));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel leaves the stored location unchanged.
        if (!positiveResult) {
            return;
        }
        // Trimming makes a blank entry count as empty, which switches back to the device location.
        String name = getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            store("");
        } else {
            search(name);
        }
    }

    /**
     * The client reads the network on the calling thread, so the search runs on its own thread
     * and its answer is handed back to the main thread.
     */
    private void search(final String name) {
        final WeatherClient client = WeatherManager.getInstance(getContext()).getWeatherClient();
        // Without a client there is nothing to search, so the toast is shown at once on the
        // calling main thread.
        if (client == null) {
            notFound();
            return;
        }
        // Built here on the main thread and bound to the main looper, so the toast and the stored
        // value are handled on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.searchCity(name, new WeatherClient.CityEventListener() {
                        @Override
                        public void onCityListRetrieved(final List<City> cities) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty list is treated as not found; otherwise only
                                    // the first city is used and the rest are ignored.
                                    if (cities == null || cities.isEmpty()) {
                                        notFound();
                                    } else {
                                        // A city with id 123 and name London is stored as
                                        // "123|London".
                                        store(cities.get(0).getId() + SEPARATOR + cities.get(0).getName());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onWeatherError(WeatherLibException e) {
                            postNotFound(main);
                        }

                        @Override
                        public void onConnectionError(Throwable t) {
                            postNotFound(main);
                        }
                    });
                } catch (ApiKeyRequiredException e) {
                    // This exception is thrown by searchCity itself rather than passed to a
                    // callback, and it leads to the same toast.
                    postNotFound(main);
                }
            }
        }).start();
    }

    /**
     * Toasts must be shown from a looper thread, so callbacks on the search thread post the toast
     * to the main handler.
     */
    private void postNotFound(Handler main) {
        main.post(new Runnable() {
            @Override
            public void run() {
                notFound();
            }
        });
    }

    private void notFound() {
        Toast.makeText(getContext(), R.string.location_not_found, Toast.LENGTH_LONG).show();
    }

    private void store(String value) {
        // callChangeListener returns true when no listener is set or the listener accepts, and
        // only then is the value saved.
        if (callChangeListener(value)) {
            setText(value);
            // Runs only after setText has saved the new value, so the redraw sees the new
            // location.
            ConfigRefresher.refresh(getContext());
        }
    }
}
