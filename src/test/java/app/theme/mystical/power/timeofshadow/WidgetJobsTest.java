/*
 * Robolectric tests drive both widget providers, the update service, the settings screen and the
 * weather screen, and check results in the pixels of the bitmaps the widgets show. setUp resets
 * static state and starts a local HttpServer, set as the JVM's HTTP proxy, that records every
 * request in requests and answers it through answer. Widgets are placed with place, and drain
 * feeds the service commands those widgets start to one WeatherUpdateService, then idles its
 * worker looper and the main looper. Pixel helpers look for a colour in fixed rows, so the row
 * numbers only hold for the default screen size.
 */
package app.theme.mystical.power.timeofshadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.os.*;
import android.preference.*;
import android.provider.*;
import android.view.View;
import android.widget.*;

import app.theme.weather.pref.WeatherLocationPreference;
import app.widget.weather.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Issue 3's jobs (widgets, update service, settings and weather screens), then their rules; a local
 * server is the HTTP proxy and answers as OpenWeatherMap. Pixel rows are the default screen's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetJobsTest {
	/**
	 * The order matters: placeBoth returns ids in the same order, so ids[i] and PROVIDERS[i]
	 * always belong to the same widget.
	 */
	private static final Class<?>[] PROVIDERS = {WeatherWidgetProvider.class, WidgetProvider.class};
	/**
	 * LONDON uses the "id|name" form that LocationSettings stores, and the id part is what answer
	 * later pulls back out of the request URLs.
	 */
	private static final String LONDON = "2643743|London", UPDATE = WeatherUpdateService.ACTION_UPDATE, SYNC = WeatherUpdateService.ACTION_SYNC;
	/**
	 * Plain RGB without alpha, because near compares only the low 24 bits of a pixel.
	 */
	private static final int TEMP = 0xFFAB91, PM = 0xFFD54F, BAR = 0x4CAF50;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	/**
	 * requests is written on the server's thread and read on the test thread, so it uses a
	 * copy-on-write list. commands is only touched by drain on the test thread.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>(), commands = new ArrayList<>();
	/**
	 * Read on the server thread, hence volatile. The value 0 gives a 200 status with a truncated
	 * body, so loading fails while parsing rather than on the status code.
	 */
	private volatile int status = 200; // 0: bad JSON
	/**
	 * answer reads these: temps[0] is the current temperature, temps[1] and temps[2] the min and
	 * max of all three forecast days.
	 */
	private double[] temps = {50, 41, 59}; // now, and each day's min and max
	private HttpServer server;
	private ServiceController<WeatherUpdateService> service;
	/**
	 * Counts place calls in the current test, so place can tell the first placement from later
	 * ones.
	 */
	private int placed;

	@Before
	public void setUp() throws Exception {
		// Without these resets, static state from an earlier test would carry over: the weather
		// singleton, the enabled counter, and each provider's load state, last location and click
		// flag.
		setStaticField(WeatherManager.class, "instance", null);
		setStaticField(WidgetEnabledCounter.class, "enabledCount", 0);
		for (Class<?> p : PROVIDERS) {
			setState(p, "UNKOWN");
			setStaticField(p, "lastLocation", "");
			// The two providers name their click flag differently.
			setStaticField(p, p == WidgetProvider.class ? "clickIntentSet" : "clickIntentReady", false);
		}
		// Port 0 lets the system choose a free port, and the port it chose is read back for the
		// proxy property.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			requests.add(x.getRequestURI().toString());
			// The body is built first because sendResponseHeaders needs its length.
			byte[] b = (status == 0 ? "{bad" : answer(x.getRequestURI().toString())).getBytes();
			x.sendResponseHeaders(status == 0 ? 200 : status, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		// Plain-HTTP requests made through the standard java.net proxy properties arrive at this
		// server, which is why the URL patterns in the tests begin with \S*.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		// drain creates the service lazily, so only tests that drained have one to destroy.
		if (service != null) service.destroy();
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void placedWidgetsStartTheServiceAndShowOnePicture() throws Exception {
		// In 12-hour format the AM/PM marker is drawn, and the PM colour is then counted in rows
		// 60 to 80 or 80 to 92.
		hours("12");
		locate(LONDON);
		// Sticky, so whatever registers for battery changes later still receives level 73 of 100.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 73).putExtra("scale", 100));
		// Gives SHOW_ALARMS a resolvable activity, so the clock areas have something to launch.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), new ResolveInfo()); // a clock app
		int[] one = place(WeatherWidgetProvider.class, 2), three = place(WidgetProvider.class, 2);
		drain();
		// The order in which placing and enabling the four widgets started the service; null
		// entries are commands without an action.
		assertEquals(Arrays.asList(null, UPDATE, UPDATE, null), commands);
		// == compares identity: both widgets of one kind must show the very same Bitmap object.
		assertTrue(shown(one[0]) == shown(one[1]) && shown(three[0]) == shown(three[1]));
		DateTextHelper time = DateTextHelper.getInstance();
		assertEquals(now("hh dd EEEE"), time.getHour() + " " + time.getDay() + " " + time.getWeekday());
		assertTrue(count(one[0], 60, 80, PM) > 0 && count(three[0], 80, 92, PM) > 0);
		// 0.73 × 40 = 29.2, and the bar row holds 29 pixels of its colour.
		assertEquals(29, count(one[0], 116, 117, BAR)); // 73% of the 40 px bar
		// The delta of 1 accepts 7 to 9 pixels.
		assertEquals(8, count(three[0], 64, 65, 0x9CCC65), 1); // the 61-80% icon
		assertTrue(count(one[0], 86, 87, 0xFFC107) > 0 && inText(one[0], TEMP) > 0 && inText(three[0], TEMP) > 0);
		// The first three areas must open WeatherActivity, the last two the alarm list.
		int[][] areas = {{one[1], R.id.widget_weather}, {one[1], R.id.widget_weather1}, {three[1], R.id.widget_weather_3},
				{one[0], R.id.widget_clock}, {three[0], R.id.widget_clock_3}};
		for (int i = 0; i < 5; i++) {
			widgets.getViewFor(areas[i][0]).findViewById(areas[i][1]).performClick();
			assertTrue(shadowOf(app).getNextStartedActivity().toString().contains(i < 3 ? "/.WeatherActivity" : "SHOW_ALARMS"));
		}
	}

	@Test
	public void eachWidgetLoadsTheFirstCityNearTheDevice() throws Exception {
		// The /find answer lists id 2988507 first and id 1 second, and the test expects the first
		// to be used.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		int[] ids = placeBoth();
		for (int i = 0; i < 2; i++) {
			// The singleton and the request list are cleared for each provider, so the regex sees
			// only this load's three requests.
			setStaticField(WeatherManager.class, "instance", null);
			requests.clear();
			PROVIDERS[i].getMethod("loadWeather", Context.class).invoke(null, app);
			// In order: a city search by coordinates, the current weather for the found id in
			// imperial units, and a three-day daily forecast.
			assertTrue(requests.toString(), requests.toString().matches("\\[\\S*/find\\?\\S*lat=48.85&lon=2.35\\S*, \\S*/weather\\?\\S*id=2988507"
					+ "&units=imperial\\S*, \\S*/forecast/daily\\?\\S*id=2988507&lang=en&cnt=3\\S*]"));
			// answer names every city "City" + id, so this shows the id from the search reached
			// the weather request.
			assertEquals("City2988507", city());
			assertEquals(3, WeatherManager.getInstance(app).getForecast().getForecast().size());
			assertEquals("SUCESSED", state(PROVIDERS[i]));
			assertTrue(inText(ids[i], TEMP) > 0);
		}
	}

	@Test
	public void serviceRedrawsSyncsAndStopsWithTheLastWidget() throws Exception {
		hours("12");
		locate(LONDON);
		int[] ids = placeBoth();
		int one = ids[0], three = ids[1];
		drain();
		hours("24");
		tick(); // both redrawn in 24 hour time, without AM/PM
		assertEquals(0, count(one, 60, 80, PM) + count(three, 80, 92, PM));
		// Level 9 of scale 20 is 45%, and 0.45 × 40 gives 18 bar pixels.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 9).putExtra("scale", 20));
		drain();
		assertEquals(18, count(one, 116, 117, BAR)); // 45%
		assertEquals(6, count(three, 64, 65, 0xFDD835), 1); // the 41-60% icon
		// 60 minutes in milliseconds.
		assertEquals(60 * 60000, syncAlarm().interval); // the default frequency
		// Two requests for each of the two widgets.
		assertEquals(4, requests.size()); // current weather and forecast for each widget
		alarms.fireAlarm(syncAlarm());
		drain();
		assertEquals(8, requests.size()); // the sync reloads both
		disable(one);
		// One widget is still enabled, so the service keeps running.
		assertNull(shadowOf(app).getNextStoppedService());
		disable(three);
		assertTrue(shadowOf(app).getNextStoppedService().toString().contains("WeatherUpdateService"));
		assertNull(syncAlarm());
	}

	@Test
	public void settingsStoreChoicesAndReturnTheWidgetId() throws Exception {
		WidgetConfigActivity screen = openSettings();
		WeatherLocationPreference location = (WeatherLocationPreference) screen.findPreference("location");
		app.sendBroadcast(new Intent("set_automatic_value").putExtra("value", "Near here"));
		idleMainLooper();
		assertEquals("Near here", location.getSummary());
		enter(location, "Par");
		// Polls up to 100 times at 50 ms each, about five seconds, for the search result to reach
		// the summary.
		for (int i = 0; i < 100 && !"Paris".equals(location.getSummary()); i++) {
			Thread.sleep(50); // the preference searches on its own thread
			idleMainLooper();
		}
		assertEquals("Paris", location.getSummary());
		// The first /find result, stored in "id|name" form.
		assertEquals("2988507|Paris", LocationSettings.getLocation(cr));
		assertEquals(UPDATE, started());
		assertEquals("15 minutes", choose(screen, "15").getSummary());
		assertEquals(15 * 60000, syncAlarm().interval);
		Preference unit = screen.findPreference("temp_unit");
		for (String u : new String[]{"C", "F"}) {
			click(unit);
			assertEquals(u, LocationSettings.getTempUnit(cr));
			// mIconResId is read reflectively from the Preference.
			assertEquals(u.equals("C") ? R.drawable.temp_unit_c : R.drawable.temp_unit_f, (int) getField(unit, "mIconResId"));
		}
		click(screen.findPreference("refresh"));
		assertEquals(SYNC, started());
		click(screen.findPreference("redraw"));
		assertEquals("Redraw the widgets", ShadowToast.getTextOfLatestToast());
		assertEquals(UPDATE, started());
		screen.findViewById(R.id.confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// 7 is the widget id that openSettings put in the launching intent.
		assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void weatherScreenShowsSavedWeatherOrNoData() throws Exception {
		// No location is stored and nothing has been loaded yet.
		assertEquals("No weather data\n", weatherScreen());
		locate(LONDON);
		WidgetProvider.loadWeather(app);
		// The current line, then three forecast lines, each starting with some day text.
		assertTrue(weatherScreen().matches("clear sky  50°F\n(.+  clear sky  41°F / 59°F\n){3}"));
	}

	@Test
	public void loadStatesDrawTheirTextsAndErrorsEndOnNoData() throws Exception {
		int[] ids = placeBoth();
		// With location off and no stored location, a load has nothing to ask for, so no request
		// is sent.
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
		// Kept for each provider so the failures later in the test can be compared against it.
		BitSet[] noData = new BitSet[2]; // the state text's pixels
		for (int i = 0; i < 2; i++) {
			Class<?> p = PROVIDERS[i];
			BitSet noLocation = drawIn(p, "UNKOWN", ids[i]); // loads, finds no provider, asks nothing
			assertEquals("NOPROVIDER", state(p));
			BitSet loading = drawIn(p, "LOADDING", ids[i]), none = drawIn(p, "SUCESSED", ids[i]);
			noData[i] = drawIn(p, "FAILED", ids[i]);
			assertEquals("FAILED", state(p)); // not retried
			assertTrue(none.isEmpty()); // and each state its own text:
			// Four distinct bitsets in the set mean every state draws a different text.
			assertEquals(4, new HashSet<>(Arrays.asList(noData[i], noLocation, loading, none)).size());
		}
		assertTrue(requests.isEmpty());
		locate(LONDON);
		// A 404 and malformed JSON must both end in the same pixels as FAILED.
		for (int answer : new int[]{404, 0}) {
			status = answer;
			for (int i = 0; i < 2; i++) {
				assertEquals(noData[i], drawIn(PROVIDERS[i], "UNKOWN", ids[i]));
				assertEquals("FAILED", state(PROVIDERS[i]));
			}
		}
	}

	@Test
	public void onlyAChangedLocationReloads() throws Exception {
		locate("1|One");
		placeBoth();
		drain();
		locate("2|Two");
		tick();
		tick();
		// The first drain loads both widgets with One (4 requests), and the first tick after the
		// change loads both with Two (4 more). The second tick adds none.
		assertEquals(8, requests.size()); // 2 per widget and location
		// Each of the last four requests must contain id=2 followed by '&'.
		assertTrue(requests.subList(4, 8).toString().matches("(\\S*id=2&\\S*[],] ?){4}"));
		assertEquals("City2", city());
	}

	@Test
	public void batteryBandsAndBarFollowTheLevel() throws Exception {
		int[] ids = placeBoth();
		int one = ids[0], three = ids[1];
		int[] icons = {0xE53935, 0xFB8C00, 0xFDD835, 0x9CCC65, 0x43A047}; // up to 20, 40, 60, 80, 100%
		for (int level : new int[]{0, 20, 21, 40, 41, 60, 61, 80, 81, 100, 101}) {
			WidgetProvider.setBatteryLevel(app, level);
			WeatherWidgetProvider.updateBatteryLevel(app, level);
			// Example: 0 gives max(0, -1) / 20 = 0, 20 gives 19 / 20 = 0, 21 gives 1, 100 gives 99
			// / 20 = 4, and 101 gets -1, so no band icon is expected.
			int band = level > 100 ? -1 : Math.max(0, level - 1) / 20;
			// The band's icon colour fills 2c + 2 pixels of row 64 (2, 4, 6, 8 or 10, each ±1),
			// and every other band colour fills none.
			for (int c = 0; c < 5; c++) assertEquals(level + "%", c == band ? 2 * c + 2 : 0, count(three, 64, 65, icons[c]), 1);
			// Example: 21% gives round(8.4) = 8, and 101% gives round(40.4) = 40.
			assertEquals(level + "%", Math.round(level * 0.4f), count(one, 116, 117, BAR));
		}
	}

	@Test
	public void celsiusIsConvertedFromFahrenheit() throws Exception {
		temps = new double[]{98.6, 31.9, 33}; // whole degrees, rounded: 37, -1 and 1 °C
		LocationSettings.setTempUnit(cr, "C");
		locate(LONDON);
		int three = place(WidgetProvider.class, 1)[0];
		WidgetProvider.loadWeather(app);
		assertTrue(weatherScreen().matches("clear sky  37°C\n(.+  clear sky  -1°C / 1°C\n){3}"));
		// A copy keeps the Celsius pixels, so they can be compared after the Fahrenheit redraw.
		Bitmap celsius = shown(three).copy(Bitmap.Config.ARGB_8888, false);
		LocationSettings.setTempUnit(cr, "F");
		WidgetProvider.refreshWidget(app);
		assertFalse(celsius.sameAs(shown(three))); // the widget writes the unit's temperature
	}

	@Test
	public void neverSyncAndAnEmptyLocation() throws Exception {
		locate("2988507|Paris");
		WidgetConfigActivity screen = openSettings();
		WeatherLocationPreference location = (WeatherLocationPreference) screen.findPreference("location");
		assertEquals("Paris", location.getSummary());
		assertEquals("Paris", opened(location)); // the name, not the stored value
		enter(location, "");
		assertEquals("Device location", location.getSummary());
		assertEquals("", opened(location));
		assertEquals("", LocationSettings.getLocation(cr));
		choose(screen, "30");
		assertEquals(30 * 60000, syncAlarm().interval);
		// "-1" is the value for never syncing, and it leaves no sync alarm.
		assertEquals("Never", choose(screen, "-1").getSummary());
		assertEquals("-1", LocationSettings.getSyncFrequency(cr));
		assertNull(syncAlarm());
	}

	/** Minimal answers: city search, current weather, daily forecast. */
	private String answer(String u) {
		// If the URL has id=digits, the first alternative keeps only the digits. Otherwise the
		// second alternative matches everything and $1 is empty. Example:
		// "…/weather?id=2643743&units=imperial" gives "2643743", and a /find URL gives "".
		String id = u.replaceAll(".*[?&]id=(\\d+).*|.*", "$1"), sky = "'weather':[{'id':800,'main':'Clear','description':'clear sky','icon':'01d'}]";
		String city = "'name':'City" + id + "','coord':{'lat':48,'lon':2},'country':'FR','population':1", a = "{'city':{" + city + "},'list':[";
		if (u.contains("/find")) {
			a = "{'list':[{'id':2988507,'name':'Paris','sys':{'country':'FR'}},{'id':1,'name':'X','sys':{'country':'X'}}]}";
		} else if (u.contains("/weather")) {
			a = "{" + city + ",'id':" + id + ",'sys':{},'main':{'temp':" + temps[0] + "},'wind':{},'clouds':{}," + sky + "}";
		} else {
			String day = "{'dt':0,'clouds':0,'pressure':0,'humidity':0,'speed':0,'deg':0," + sky
					+ ",'temp':{'day':0,'night':0,'eve':0,'morn':0,'min':" + temps[1] + ",'max':" + temps[2] + "}}";
			a += day + "," + day + "," + day + "]}";
		}
		// Single quotes keep the literals readable and become JSON's double quotes here.
		return a.replace('\'', '"');
	}

	/** The launcher places widgets: Android enables each provider, Robolectric only the first. */
	private int[] place(Class<? extends AppWidgetProvider> p, int n) {
		// Each provider uses its own layout.
		int[] ids = widgets.createWidgets(p, p == WidgetProvider.class ? R.layout.widget_main_3 : R.layout.widget_main, n);
		// The first call relies on Robolectric's own enable broadcast. Each later call sends
		// ACTION_APPWIDGET_ENABLED itself to the provider of its first new widget.
		if (placed++ > 0) widgets.getAppWidgetProviderFor(ids[0]).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		return ids;
	}

	private int[] placeBoth() {
		return new int[]{place(WeatherWidgetProvider.class, 1)[0], place(WidgetProvider.class, 1)[0]};
	}

	private void hours(String format) {
		Settings.System.putString(cr, Settings.System.TIME_12_24, format);
	}

	private void locate(String value) {
		LocationSettings.setLocation(cr, value);
	}

	private void disable(int id) {
		widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
	}

	private void tick() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		drain();
	}

	/** Feeds started commands to the one service, then waits for its worker and the main looper. */
	private void drain() throws Exception {
		// Created on the first drain and reused by later ones, so commands and worker state
		// accumulate across drains in a test.
		if (service == null) service = Robolectric.buildService(WeatherUpdateService.class).create();
		Looper worker = ((HandlerThread) getField(service.get(), "workerThread")).getLooper();
		// Several rounds, because handling a command or idling a looper can start more commands or
		// post more work. Each round feeds queued starts, then idles the worker, then the main
		// looper.
		for (int i = 0; i < 4; i++) {
			for (Intent c; (c = shadowOf(app).getNextStartedService()) != null; ) {
				commands.add(c.getAction());
				// Every command is delivered with flags 0 and start id 1.
				service.get().onStartCommand(c, 0, 1);
			}
			shadowOf(worker).idle();
			idleMainLooper();
		}
	}

	private String started() {
		return shadowOf(app).getNextStartedService().getAction();
	}

	private ShadowAlarmManager.ScheduledAlarm syncAlarm() {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// The sync alarm is found by the action of its saved intent. null means none is
			// scheduled.
			if (SYNC.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
		}
		return null;
	}

	private WidgetConfigActivity openSettings() {
		Intent i = new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		return Robolectric.buildActivity(WidgetConfigActivity.class, i).setup().get();
	}

	/** Taps the preference and gives the text in its dialog's box. */
	private static String opened(WeatherLocationPreference p) {
		// onClick is called reflectively, so the preference opens its dialog without a view tap.
		callInstanceMethod(p, "onClick");
		return p.getEditText().getText().toString();
	}

	/** Taps the preference, types the name, presses OK. */
	private static void enter(WeatherLocationPreference p, String name) {
		callInstanceMethod(p, "onClick");
		p.getEditText().setText(name);
		((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
	}

	private static ListPreference choose(WidgetConfigActivity screen, String minutes) {
		ListPreference p = (ListPreference) screen.findPreference("sync_frequency");
		// Calls the change listener directly, and the assertion requires the listener to accept
		// the value.
		assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, minutes));
		return p;
	}

	private static void click(Preference p) {
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	private String city() {
		return WeatherManager.getInstance(app).getCurrentWeather().weather.location.getCity();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String weatherScreen() {
		Activity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		return ((TextView) a.findViewById(R.id.weather_current)).getText() + "\n" + ((TextView) a.findViewById(R.id.weather_forecast)).getText();
	}

	/** Draws the state's text, which ends 2 px or more before the weekday, and gives its pixels. */
	private BitSet drawIn(Class<?> p, String state, int id) throws Exception {
		setState(p, state);
		p.getMethod("refreshWidget", Context.class).invoke(null, app);
		Bitmap b = shown(id);
		BitSet text = new BitSet();
		// weekday starts at the bitmap width, so with no weekday pixels the check still needs the
		// text to end 2 px before the right edge.
		int end = -1, weekday = b.getWidth();
		// i runs on across rows, so bit i is row offset × width + x. Bitsets are only comparable
		// for the same widget.
		for (int y = textRows(id)[0], i = 0; y < textRows(id)[1]; y++) {
			for (int x = 0; x < b.getWidth(); x++, i++) {
				text.set(i, near(b.getPixel(x, y), 0xEEEEEE));
				// end ends up as the x of the last text pixel scanned, and weekday as the leftmost
				// weekday-coloured x.
				end = text.get(i) ? x : end;
				weekday = near(b.getPixel(x, y), 0x80DEEA) ? Math.min(weekday, x) : weekday;
			}
		}
		assertTrue(p.getSimpleName() + " " + state, end + 2 < weekday);
		return text;
	}

	private Bitmap shown(int id) {
		View v = widgets.getViewFor(id);
		// Falls back to widget_3 for the other layout.
		ImageView i = v.findViewById(R.id.widget) != null ? v.findViewById(R.id.widget) : v.findViewById(R.id.widget_3);
		return ((BitmapDrawable) i.getDrawable()).getBitmap();
	}

	/** Pixels of rows y0 to y1 of the widget's picture within 12 per channel of the colour. */
	private int count(int id, int y0, int y1, int rgb) {
		Bitmap b = shown(id);
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < b.getWidth(); x++) n += near(b.getPixel(x, y), rgb) ? 1 : 0;
		}
		return n;
	}

	private static boolean near(int p, int rgb) {
		int d = 0;
		// Shifts of 0, 8 and 16 take blue, green and red, and the largest channel difference
		// counts. Example: 0xF5B091 against 0xFFAB91 differs by 10 in red and 5 in green, so it is
		// near.
		for (int s = 0; s < 24; s += 8) d = Math.max(d, Math.abs((p >> s & 255) - (rgb >> s & 255)));
		return d <= 12;
	}

	/** The rows of the temperature or state text, and of the weekday beside it. */
	private int[] textRows(int id) {
		// The first rows are for the layout with R.id.widget, the second for the other.
		return widgets.getViewFor(id).findViewById(R.id.widget) != null ? new int[]{94, 108} : new int[]{28, 45};
	}

	private int inText(int id, int rgb) {
		return count(id, textRows(id)[0], textRows(id)[1], rgb);
	}

	private static String state(Class<?> p) {
		return getStaticField(p, "loadState").toString();
	}

	private static void setState(Class<?> p, String name) throws Exception {
		// The raw Class lets Enum.valueOf use the field's own enum type, and name must match a
		// constant exactly.
		setStaticField(p, "loadState", Enum.valueOf((Class) p.getDeclaredField("loadState").getType(), name));
	}
}
