/*
 * Volley error listener created with a PromotionActivity that only writes a fixed log line. The
 * error details are dropped, and the activity is neither told nor changed.
 */
package app.widget.weather;

import app.theme.mystical.power.timeofshadow.PromotionActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorResponseListener implements Response.ErrorListener {
    final PromotionActivity activity;

    public ErrorResponseListener(PromotionActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        Logger.log("xlb", "onErrorResponse:");
    }
}
