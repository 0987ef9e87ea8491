package app.widget.weather;

import android.content.Context;

import app.theme.R;
import app.theme.fragment.ThemeObj;
import app.theme.mystical.power.timeofshadow.ThemeApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

/**
 * Fetches the theme and icon lists and notifies each new entry.
 */
public class ThemeUpdateHelper {

    public static void checkNewThemes(Context context) {
        check(context, UrlConfig.THEME_LIST_URL, R.string.theme_new_theme, "theme_");
    }

    public static void checkNewIcons(Context context) {
        check(context, UrlConfig.ICON_LIST_URL, R.string.theme_new_icons, "icon_");
    }

    private static void check(Context context, String url, int textId, String tagPrefix) {
        // The application context, because the listener lives on until the reply arrives, after
        // the caller may be gone.
        ListListener listener = new ListListener(context.getApplicationContext(), textId, tagPrefix);
        // One listener handles both success and failure.
        ThemeApplication.getRequestQueue().add(new StringRequest(url, listener, listener));
    }

    static class ListListener implements Response.Listener<String>, Response.ErrorListener {
        final Context context;
        final int textId;
        final String tagPrefix;

        ListListener(Context context, int textId, String tagPrefix) {
            this.context = context;
            this.textId = textId;
            this.tagPrefix = tagPrefix;
        }

        public void onResponse(String response) {
            ThemeObj list = new Gson().fromJson(response, ThemeObj.class);
            // A list with an error ("err") comes without data.
            if (list.data == null) {
                return;
            }
            for (ThemeObj.ThemeData item : list.data) {
                // getNewFlag is 1 while no whole day has passed since the entry's date t, and 2
                // once one has or after cancelFlag ("no longer new"): 1 means new.
                if (item.getNewFlag() == 1) {
                    // The name n fills the text's format. The tag is the prefix plus the id (for
                    // example theme_101), so each entry keeps its own notification and a repeat
                    // replaces it.
                    NotificationHelper.showNotification(context, context.getString(textId, item.n),
                            tagPrefix + item.id);
                }
            }
        }

        public void onErrorResponse(VolleyError error) {
            Logger.log("ThemeUpdateHelper", "list request failed:" + error);
        }
    }
}
