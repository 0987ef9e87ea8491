package app.widget.weather;

import app.selravio.launcher.theme.lib.receiver.NotificationReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Logs a failed package request; the next update alarm asks again.
 */
public class PackageErrorListener implements Response.ErrorListener {
    final NotificationReceiver receiver;

    public PackageErrorListener(NotificationReceiver receiver) {
        this.receiver = receiver;
    }

    public void onErrorResponse(VolleyError error) {
        // Nothing is saved here, so homepkg keeps its earlier value.
        Logger.log("PackageErrorListener", "package request failed:" + error);
    }
}
