package app.widget.weather;

import android.content.Context;

import app.selravio.launcher.theme.lib.receiver.NotificationReceiver;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Saves the "pkg" of the package response as the home package.
 */
public class PackageResponseListener implements Response.Listener<JSONObject> {
    final NotificationReceiver receiver;
    final Context context;

    public PackageResponseListener(NotificationReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    /**
     * Each response overwrites the saved package, so the latest answer wins.
     */
    public void onResponse(JSONObject response) {
        Logger.log("PackageResponseListener", "response:" + response);
        // A missing "pkg" saves "", which readers take as "no home package known".
        PackageStore.save(context, response.optString("pkg"));
    }
}
