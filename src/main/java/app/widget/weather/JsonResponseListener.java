/*
 * Volley JSON listener that fills PromotionActivity's promotion data from a response and then
 * posts message 4 to the activity's handler. The first response that sets a package wins; later
 * ones return early.
 */
package app.widget.weather;

import android.text.TextUtils;

import app.theme.mystical.power.timeofshadow.PromotionActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener<JSONObject> {
    final PromotionActivity activity;

    public JsonResponseListener(PromotionActivity activity) {
        this.activity = activity;
    }

    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        if (!TextUtils.isEmpty(PromotionActivity.getPromoPackage(this.activity))) {
            return;
        }
        try {
            // The package is set and persisted before the texts are read. A response with "pkg"
            // but no "btn" therefore keeps the package, the swallowed exception stops the rest,
            // and message 4 is never sent.
            PromotionActivity.setPromoPackage(this.activity, response.getString("pkg"));
            PackageStore.save(activity.getApplicationContext(), PromotionActivity.getPromoPackage(this.activity));

            PromotionActivity.setButtonText(this.activity, response.getString("btn"));

            PromotionActivity.setMessageText(this.activity, response.getString("txt"));
            // Reached only after all three keys were read.
            PromotionActivity.getMessageHandler(this.activity).sendEmptyMessage(4);
        } catch (Exception e) {

        }
    }
}
