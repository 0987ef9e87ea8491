package app.widget.weather;

import android.content.res.Resources;

/**
 * Converts between dp and px with the system display metrics, so it can be used from static
 * initialisers where no Context exists yet.
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 1.5 is
        // 4.5, giving 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
