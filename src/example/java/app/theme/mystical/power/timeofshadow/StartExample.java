/*
 * Device state is set before any component is created, so the activity and the service read it
 * when they start. Start requests are recorded by Robolectric rather than run, so the test hands
 * each one to a single service instance itself. The widget images are read back from the views
 * ShadowAppWidgetManager holds for each widget id. The screen is drawn into a bitmap by hand.
 */
package app.theme.mystical.power.timeofshadow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, run by start.sh with the stand-ins up: what the device and the
 * launcher would do. It launches the launcher activity, places both widgets, gives the device a
 * location, lets the loopers run and writes what the screen and the widgets show to target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.51);
        london.setLongitude(-0.13);
        london.setTime(System.currentTimeMillis());
        // Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix looks
        // current by either clock.
        london.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(london);
        // A sticky broadcast is kept and delivered again to any receiver registered later for
        // ACTION_BATTERY_CHANGED, such as the one WeatherUpdateService.onCreate registers. Its
        // level 73 of scale 100 becomes 73 * 100 / 100 = 73 percent there.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 73).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // setup runs create, start and resume, so onCreate queues the package request and onResume
        // makes its installed check.
        Activity main = Robolectric.buildActivity(PromotionActivity.class).setup().get();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget's id, which widgetBitmap later uses to find that
        // widget's view.
        int style1 = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_main);
        int style3 = widgets.createWidget(WidgetProvider.class, R.layout.widget_main_3);
        // Only create is run, so onCreate registers the receiver and starts the worker thread, but
        // no start command is delivered by Robolectric.
        WeatherUpdateService service = Robolectric.buildService(WeatherUpdateService.class).create().get();
        // Each recorded startService intent is handed to the same service until
        // getNextStartedService returns null. Commands issued while one is handled join the queue
        // and are handled too.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(command, 0, 1);
        }
        // Fifty rounds of idle plus a 100 ms sleep give background threads about five seconds to
        // post their results. Each idle then runs whatever has reached the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream in
        // save throws instead.
        new File("target/start").mkdirs();
        View screen = main.getWindow().getDecorView();
        save(draw(screen), "target/start/main_screen.png");
        save(widgetBitmap(widgets, style1, R.id.widget), "target/start/widget_style1.png");
        save(widgetBitmap(widgets, style3, R.id.widget_3), "target/start/widget_style3.png");
    }

    /**
     * The widget must show its content as a bitmap set on the ImageView with the given id. Another
     * drawable type throws ClassCastException, and an empty image view throws
     * NullPointerException.
     */
    private static Bitmap widgetBitmap(ShadowAppWidgetManager widgets, int id, int imageId) {
        ImageView image = (ImageView) widgets.getViewFor(id).findViewById(imageId);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * The bitmap takes the view's laid-out size. A view with zero width or height makes
     * createBitmap throw IllegalArgumentException.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        // Try-with-resources closes the stream even if compress throws. PNG is lossless, so the
        // quality argument 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
