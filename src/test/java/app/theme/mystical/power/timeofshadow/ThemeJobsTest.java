/*
 * Runs PromotionActivity, ExitPromptActivity and NotificationReceiver under Robolectric against a
 * small HTTP server on the promotion server's host and port. The server records each request URI
 * and answers from a map keyed by path. Each test fills answers, launches activities or fires the
 * receiver's alarms and intents, then waits for Volley requests to finish by counting them through
 * a request-finished listener. Static state that lasts across tests, the tracked events and the
 * GpReporter instance, is reset in setUp, and tearDown stops the server so the next test can bind
 * the port again.
 */
package app.theme.mystical.power.timeofshadow;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.selravio.launcher.theme.lib.receiver.NotificationReceiver;
import app.theme.fragment.ThemeObj;
import app.widget.weather.EventTracker;
import app.widget.weather.GpReporter;
import app.widget.weather.IRemoteService;

/** Theme screens and NotificationReceiver, against a promotion server started here. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
    static final String LAUNCHER = "com.example.launcher";
    /**
     * Promotion answer: pkg is the home package, and btn and txt are the prompt's button and
     * message text.
     */
    static final String PROMO = "{\"pkg\":\"" + LAUNCHER + "\",\"btn\":\"Install\",\"txt\":\"Get the launcher\"}";
    static final String UPDATE = "app.selravio.launcher.notification.ACTION_UPDATE_NOTIFICATION";
    static final String CHECK = "app.selravio.launcher.ACTION_CHECK_NEW_THEMES_AND_ICONS";
    static final String CLICK = "app.selravio.themes.tab.notification.to.gp.reporter";

    /**
     * Response body by request path; a path with no entry gets "{}".
     */
    final Map<String, String> answers = new HashMap<>();
    /**
     * The server thread adds while the test thread reads, hence a copy-on-write list.
     */
    final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Total of finished Volley requests since setUp, answered or failed; await compares against
     * it.
     */
    final AtomicInteger finished = new AtomicInteger();
    HttpServer server;
    Application app;
    NotificationManager manager;
    ShadowNotificationManager notes;
    AlarmManager am;
    ShadowAlarmManager alarms;
    SharedPreferences prefs;
    /**
     * Date in the yyyy-MM-dd form the entries use, so an entry dated today counts as new.
     */
    String today;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(manager);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(am);
        prefs = app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis());
        // Both keep static state between tests in one process; clearing the list and the instance
        // makes counts start at zero.
        EventTracker.getEvents().clear();
        ReflectionHelpers.setStaticField(GpReporter.class, "instance", null);
        ThemeApplication.getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) r -> finished.incrementAndGet());
        // Binds the host and port of UrlConfig's addresses; a backlog of 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().toString());
            // Chooses the answer by path only, so the package request's query string does not
            // change the body.
            byte[] body = answers.getOrDefault(x.getRequestURI().getPath(), "{}").getBytes("UTF-8");
            // Status 200 with the exact body length, then close ends the exchange.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void launchShowsPromptForMissingPackageAndBindsInstalledOne() throws Exception {
        answers.put("/package", PROMO);
        // Setup sends one package request, and launch waits for it.
        PromotionActivity a = launch(1);
        // The app's own package name comes first in the query.
        assertTrue(asked.get(0), asked.get(0).startsWith("/package?pkg=" + app.getPackageName() + "&"));
        ViewPager pager = a.findViewById(R.id.preview_pager);
        assertEquals(2, pager.getChildCount());
        // Dragging the pager by 100 px and releasing it must be counted as one drag and one
        // settle.
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        GpReporter gp = GpReporter.getInstance(app);
        assertEquals(asList(1, 1), asList(gp.getDraggingCount(), gp.getSettlingCount()));

        // With the home package not installed, the prompt shows the server's txt and btn; its
        // click opens pkg's store page, and the promo notification carries the message.
        assertEquals(View.VISIBLE, a.findViewById(R.id.prompt_view).getVisibility());
        assertEquals("Get the launcher", ((TextView) a.findViewById(R.id.prompt_message)).getText().toString());
        TextView button = a.findViewById(R.id.prompt_button);
        assertEquals("Install", button.getText().toString());
        button.performClick();
        assertStorePageOpened();
        assertEquals("Get the launcher", shadowOf(notes.getNotification("promo", 1)).getContentText());
        // The second launch makes the second request in total but must post no notification.
        manager.cancelAll();
        launch(2);
        assertEquals("promo notification only once", 0, notes.size());

        // Installing the home package and registering a binder for its service component lets the
        // third launch bind and connect.
        install();
        ComponentName name = new ComponentName(LAUNCHER, LAUNCHER + ".RemoteService");
        IRemoteService service = new IRemoteService.Stub() {};
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.asBinder());
        PromotionActivity b = launch(3);
        // One open event per launch, its value changing from 0 to 1 once the package is installed.
        assertEquals(asList("open:0", "open:0", "open:1"), EventTracker.getEvents());
        // The bind intent uses the interface's class name as its action and is limited to the home
        // package.
        Intent bind = shadowOf(app).getNextStartedService();
        assertEquals(asList(IRemoteService.class.getName(), LAUNCHER), asList(bind.getAction(), bind.getPackage()));
        // Holds because asInterface returns a local Stub as itself.
        assertSame(service, b.remoteService);
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        // Disconnecting the latest connection must clear remoteService; the prompt stays hidden
        // while the package is installed.
        connections.get(connections.size() - 1).onServiceDisconnected(name);
        assertNull(b.remoteService);
        assertEquals(View.GONE, b.findViewById(R.id.prompt_view).getVisibility());
    }

    @Test
    public void backOpensExitPromptWhoseButtonsCloseExitUninstallAndAct() throws Exception {
        answers.put("/package", PROMO);
        PromotionActivity main = launch(1);
        // Back starts ExitPromptActivity for a result instead of finishing at once.
        main.onBackPressed();
        Intent toPrompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ExitPromptActivity.class.getName(), toPrompt.getComponent().getClassName());

        // Close finishes the prompt and dismisses its dialog, and its result must leave the main
        // activity running.
        ExitPromptActivity prompt = openAndClick(toPrompt, R.id.exit_close);
        assertTrue(prompt.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(main).receiveResult(toPrompt, shadowOf(prompt).getResultCode(), null);
        assertFalse(main.isFinishing());

        openAndClick(toPrompt, R.id.exit_action);
        assertStorePageOpened();

        // Uninstall asks the system to delete this app's own package.
        openAndClick(toPrompt, R.id.exit_uninstall);
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());

        // Confirm returns a result that makes the main activity finish.
        prompt = openAndClick(toPrompt, R.id.exit_confirm);
        assertTrue(prompt.isFinishing());
        shadowOf(main).receiveResult(toPrompt, shadowOf(prompt).getResultCode(), null);
        assertTrue(main.isFinishing());

        // With this app's package removed, uninstall shows an alert naming the package; clicking
        // the alert's view dismisses it and finishes the prompt.
        prompt = Robolectric.buildActivity(ExitPromptActivity.class, toPrompt).setup().get();
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_uninstall).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getPackageName() + " is not installed", shadowOf(alert).getMessage().toString());
        shadowOf(alert).getView().performClick();
        assertFalse(alert.isShowing());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void receiverNotifiesUpdateAndNewThemesAndHandlesTheClick() throws Exception {
        answers.put("/package", PROMO);
        // Theme 101 is dated today and so counts as new; 103 is long past and must not be
        // notified.
        answers.put("/themes", list(entry("101", "Night Owl", today), entry("103", "Old Moon", "2000-01-01")));
        answers.put("/icons", list(entry("201", "Runes", today)));
        // Both alarms are already set when the test begins: the update about a day ahead, the
        // check about half a day ahead, each checked within a minute.
        Map<String, ScheduledAlarm> first = alarmsByAction();
        assertEquals(2, first.size());
        long now = System.currentTimeMillis();
        assertEquals(AlarmManager.INTERVAL_DAY, first.get(UPDATE).triggerAtTime - now, 60000);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, first.get(CHECK).triggerAtTime - now, 60000);

        // The update alarm makes one package request, saves pkg as homepkg, posts the
        // recommendation notification and sets the update alarm again.
        alarms.fireAlarm(first.get(UPDATE));
        await(1);
        assertEquals(LAUNCHER, prefs.getString("homepkg", null));
        assertEquals(app.getString(R.string.notification_content),
                shadowOf(notes.getNotification("recommend_cobo", 1)).getContentText());
        assertTrue(alarmsByAction().containsKey(UPDATE));

        // The check alarm adds the theme and icon list requests, three in total, and each new
        // entry is notified under its prefix plus id.
        alarms.fireAlarm(alarmsByAction().get(CHECK));
        await(3);
        assertEquals("New theme: Night Owl", shadowOf(notes.getNotification("theme_101", 1)).getContentText());
        assertEquals("New icons: Runes", shadowOf(notes.getNotification("icon_201", 1)).getContentText());
        assertNull(notes.getNotification("theme_103", 1));
        // Still one alarm per action after both have fired and been set again.
        assertEquals(2, alarmsByAction().size());

        // Sending the click intent queues the receiver on the main looper, and idling runs it: it
        // opens the store page, tracks one event whose value is the home package and sends one
        // GpReporter report.
        notes.getNotification("recommend_cobo", 1).contentIntent.send();
        idle(0);
        assertStorePageOpened();
        assertEquals(asList("NF_Time of Shadow:" + LAUNCHER), EventTracker.getEvents());
        assertEquals(1, GpReporter.getInstance(app).getSentCount());

        // The sleep makes any new schedule get a later trigger time, so an equal time shows
        // app.onCreate left the pending update alarm alone.
        long update = alarmsByAction().get(UPDATE).triggerAtTime;
        Thread.sleep(10); // later, a process is started for the check alarm
        app.onCreate();
        assertEquals(update, alarmsByAction().get(UPDATE).triggerAtTime);
    }

    @Test
    public void bindIsRetriedThreeTimesUnlessTheServiceConnects() throws Exception {
        answers.put("/package", PROMO);
        install();
        // No binder is registered, so this bind never connects.
        ActivityController<PromotionActivity> never = controller(1);
        List<ServiceConnection> binds = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, binds.size());
        // Pausing and resuming, then running 10 seconds of main-looper time, must give exactly
        // three retries, four connections in all.
        never.pause().resume();
        idle(10);
        assertEquals(1 + 3, binds.size());

        // A second activity binds once on setup, the fifth connection.
        ActivityController<PromotionActivity> later = controller(2);
        assertEquals(5, binds.size());
        // With a binder registered before resuming, the first retry connects and no further retry
        // follows.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(LAUNCHER, "S"), new IRemoteService.Stub() {}.asBinder());
        later.pause().resume();
        idle(10);
        assertEquals("connected on the first retry: no more", 6, binds.size());
        assertNotNull(later.get().remoteService);
    }

    @Test
    public void responseMissingAKeyKeepsOnlyTheKeysBeforeIt() throws Exception {
        // The first answer lacks pkg and the second lacks txt; each activity keeps only the values
        // read before the missing key.
        answers.put("/package", "{\"btn\":\"Install\",\"txt\":\"Get the launcher\"}");
        PromotionActivity noPkg = launch(1);
        answers.put("/package", "{\"pkg\":\"" + LAUNCHER + "\",\"btn\":\"Install\"}");
        PromotionActivity noTxt = launch(2);
        assertNull(PromotionActivity.getButtonText(noPkg));
        assertEquals(LAUNCHER, prefs.getString("homepkg", null));
        assertEquals(asList(LAUNCHER, "Install", null), asList(PromotionActivity.getPromoPackage(noTxt),
                PromotionActivity.getButtonText(noTxt), PromotionActivity.getMessageText(noTxt)));
        // With an incomplete answer, neither launch shows the prompt, tracks an event or posts a
        // notification.
        for (PromotionActivity a : asList(noPkg, noTxt)) {
            assertEquals(View.GONE, a.findViewById(R.id.prompt_view).getVisibility());
        }
        assertEquals(asList(), EventTracker.getEvents());
        assertEquals(0, notes.size());
    }

    @Test
    public void receiverUpdatesAndChecksOnlyWhileHomePackageIsNotInstalled() throws Exception {
        answers.put("/themes", list(entry("101", "Night Owl", today)));
        answers.put("/icons", list(entry("201", "Runes", today)));
        // homepkg is saved beforehand, and the alarms are cleared so only the ones the receiver
        // sets remain.
        prefs.edit().putString("homepkg", LAUNCHER).commit();
        cancelAlarms();
        receive(UPDATE);
        // No request is expected, so settle waits a fixed time instead of counting finished
        // requests.
        settle();
        assertEquals("a saved home package is not asked for again", asList(), asked);
        // With homepkg saved, the update still posts its notification and sets only the update
        // alarm again.
        assertNotNull(notes.getNotification("recommend_cobo", 1));
        assertEquals(Collections.singleton(UPDATE), alarmsByAction().keySet());

        manager.cancelAll();
        cancelAlarms();
        // Once the home package is installed, update and check send no requests, post nothing and
        // set no alarms, yet a click still opens the store page.
        install();
        receive(UPDATE);
        receive(CHECK);
        settle();
        assertEquals(asList(), asked);
        assertEquals(0, notes.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        receive(CLICK);
        assertStorePageOpened();
    }

    @Test
    public void themeEntryIsNewUntilADayHasPassedOrItIsCancelled() {
        // Four entries: today, long past, an unparsable date, and today again to test cancelFlag.
        ThemeObj.ThemeData[] d = new Gson().fromJson(list(entry("1", "a", today),
                entry("2", "b", "2000-01-01"), entry("3", "c", "soon"), entry("4", "d", today)), ThemeObj.class).data;
        assertEquals(1, d[0].getNewFlag());
        // A flag of 1 is worked out again on each call, so a past date turns it into 2, and
        // setting today's date back keeps 2.
        d[0].t = "2000-01-01";
        assertEquals("1 is computed again", 2, d[0].getNewFlag());
        d[0].t = today;
        assertEquals("2 is final", 2, d[0].getNewFlag());
        assertEquals(2, d[1].getNewFlag());
        assertEquals("an unreadable date is not new", 2, d[2].getNewFlag());
        d[3].cancelFlag();
        assertEquals(2, d[3].getNewFlag());
    }

    PromotionActivity launch(int requests) throws Exception {
        return controller(requests).get();
    }

    /**
     * setup runs create, start and resume; requests is the running total since setUp, not the
     * count for this launch, so a second launch passes 2.
     */
    ActivityController<PromotionActivity> controller(int requests) throws Exception {
        ActivityController<PromotionActivity> c = Robolectric.buildActivity(PromotionActivity.class).setup();
        await(requests);
        return c;
    }

    ExitPromptActivity openAndClick(Intent intent, int button) {
        // The prompt shows its dialog during setup, so the latest dialog is that prompt's.
        ExitPromptActivity a = Robolectric.buildActivity(ExitPromptActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return a;
    }

    /**
     * Polls up to 1500 times at 10 ms, about 15 seconds, idling the main looper so Volley's
     * responses are delivered; it fails on a timeout and on more finished requests than expected.
     */
    void await(int requests) throws InterruptedException {
        for (int i = 0; i < 1500 && finished.get() < requests; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(requests, finished.get());
    }

    /**
     * For cases that expect no request: gives a stray one 300 ms, then runs pending main-looper
     * work.
     */
    void settle() throws InterruptedException {
        Thread.sleep(300);
        idle(0);
    }

    /**
     * Runs main-looper tasks due within the given seconds of virtual time; 0 runs only what is
     * already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void receive(String action) {
        // Calls onReceive directly with an explicit intent, with no alarm or broadcast in between.
        new NotificationReceiver().onReceive(app, new Intent(action).setClass(app, NotificationReceiver.class));
    }

    /**
     * Keys each scheduled alarm by its intent's action and requires every one to target
     * NotificationReceiver; two alarms with one action would collapse into a single map entry.
     */
    Map<String, ScheduledAlarm> alarmsByAction() {
        Map<String, ScheduledAlarm> m = new HashMap<>();
        for (ScheduledAlarm s : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(s.operation).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), i.getComponent().getClassName());
            m.put(i.getAction(), s);
        }
        return m;
    }

    void cancelAlarms() {
        // Cancels every scheduled alarm so later checks see only the alarms set afterwards.
        for (ScheduledAlarm s : alarms.getScheduledAlarms()) {
            am.cancel(s.operation);
        }
    }

    void assertStorePageOpened() {
        // Takes the next started activity off the queue, so each call uses up one start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + LAUNCHER, intent.getDataString());
    }

    /**
     * Makes the home package known to the package manager, so lookups of it succeed.
     */
    void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = LAUNCHER;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static String entry(String id, String name, String date) {
        return "{\"id\":\"" + id + "\",\"n\":\"" + name + "\",\"t\":\"" + date + "\"}";
    }

    static String list(String... entries) {
        // Builds a list answer in the shape ThemeObj parses: data holds entries with id, n and t,
        // err is 0, and len is the entry count.
        return "{\"data\":[" + String.join(",", entries) + "],\"err\":0,\"len\":" + entries.length + "}";
    }
}
