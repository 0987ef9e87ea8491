/*
 * Commands from startService and the time-tick and battery broadcasts all go through enqueue. It
 * wraps the action and the battery level at that moment in a Worker and posts it to one handler
 * thread, so commands run one at a time in arrival order. Worker.process picks one of three paths
 * per action, each calling both providers. onCreate must run before any command, because it
 * creates the handler. stop cancels the pending sync alarm and then stops the service.
 */
package app.theme.mystical.power.timeofshadow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import app.widget.weather.ServiceWorkerRunnable;
import app.widget.weather.SyncScheduler;

/**
 * Keeps both widgets current while any is placed: every time tick and battery change redraws
 * them, and the sync command reloads their weather. The work runs on a worker thread, because the
 * weather client reads the network on the calling thread.
 */
public class WeatherUpdateService extends Service {

    /**
     * Neither the sync nor the battery action, so process sends it down the plain redraw path, as
     * it does the time tick.
     */
    public static final String ACTION_UPDATE = "app.theme.mystical.power.timeofshadow.action.UPDATE";
    public static final String ACTION_SYNC = "app.theme.mystical.power.timeofshadow.action.SYNC";

    private HandlerThread workerThread;
    private Handler worker;
    /**
     * Percent of full charge; 0 until the first battery broadcast arrives. Since that broadcast is
     * sticky, registering the receiver usually delivers one at once.
     */
    private int batteryLevel;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Multiplying before dividing keeps integer division from losing the value: level
                // 3 of scale 5 gives 300 / 5 = 60, where 3 / 5 * 100 would give 0.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                        / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            }
            // Every received broadcast is queued, so a time tick also triggers a redraw.
            enqueue(intent.getAction());
        }
    };

    /**
     * No action is set, so onStartCommand queues nothing; the call only makes sure the service
     * exists with its receiver and sync schedule.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, WeatherUpdateService.class));
    }

    public static void update(Context context) {
        context.startService(new Intent(context, WeatherUpdateService.class).setAction(ACTION_UPDATE));
    }

    /**
     * AlarmManager.cancel matches an equal pending intent, so it removes only an alarm set with
     * the intent getSyncIntent builds.
     */
    public static void stop(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getSyncIntent(context));
        context.stopService(new Intent(context, WeatherUpdateService.class));
    }

    public static Intent getSyncCommand(Context context) {
        return new Intent(context, WeatherUpdateService.class).setAction(ACTION_SYNC);
    }

    /**
     * Request code 0 and no flags return the same PendingIntent for equal intents on every call,
     * which lets stop cancel what was scheduled.
     */
    public static PendingIntent getSyncIntent(Context context) {
        return PendingIntent.getService(context, 0, getSyncCommand(context), 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        workerThread = new HandlerThread("WeatherUpdateService");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The battery action is sticky, so registering delivers the current level right away and
        // fills batteryLevel.
        registerReceiver(receiver, filter);
        // Each creation of the service, including a restart by the system, schedules the sync
        // again.
        SyncScheduler.reschedule(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart, the system may pass a null intent; that and an intent
        // without an action are skipped.
        if (intent != null && intent.getAction() != null) {
            enqueue(intent.getAction());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new broadcasts from posting to a quitting handler. quit drops
        // Workers that are still queued without running them.
        unregisterReceiver(receiver);
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void enqueue(String action) {
        // The battery level is copied into the Worker when it is posted, so a Worker carries the
        // value from its enqueue time, not from when it runs.
        worker.post(new ServiceWorkerRunnable(new Worker(this, action, batteryLevel)));
    }

    /**
     * One command for both widgets, run by ServiceWorkerRunnable on the worker thread.
     */
    public static class Worker {
        /**
         * The service itself, used from the worker thread by the provider calls.
         */
        final Context context;
        final String action;
        final int batteryLevel;

        Worker(Context context, String action, int batteryLevel) {
            this.context = context;
            this.action = action;
            this.batteryLevel = batteryLevel;
        }

        /**
         * Sync reloads both widgets with true and the current level. A battery change updates only
         * the level. Any other action, such as a tick or update, redraws both.
         */
        public static void process(Worker worker) {
            if (ACTION_SYNC.equals(worker.action)) {
                WeatherWidgetProvider.updateWidgetWithBattery(worker.context, true, worker.batteryLevel);
                WidgetProvider.refreshBatteryAndWeather(worker.context, true, worker.batteryLevel);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(worker.action)) {
                WeatherWidgetProvider.updateBatteryLevel(worker.context, worker.batteryLevel);
                WidgetProvider.setBatteryLevel(worker.context, worker.batteryLevel);
            } else {
                WeatherWidgetProvider.refreshWidget(worker.context);
                WidgetProvider.refreshWidget(worker.context);
            }
        }
    }
}
