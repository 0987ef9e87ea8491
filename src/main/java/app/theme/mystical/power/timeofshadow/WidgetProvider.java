/*
 * Renders a home-screen clock, battery and weather widget into one bitmap and pushes it to every
 * instance of this provider. The update paths (refreshWidget, setBatteryLevel,
 * refreshBatteryAndWeather) all reach createRemoteViews. It refreshes the date and time formats,
 * may start a weather load, redraws the shared static bitmap through the shared canvas, and wraps
 * the result in RemoteViews with click handlers. Drawing and weather state live in static fields,
 * so every caller shares one image and one load state. Weather loading either resolves a city from
 * the device location or requests current and forecast weather for a stored location id, with
 * listener classes handling the results.
 */
package app.theme.mystical.power.timeofshadow;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Locale;

import app.widget.weather.DateTextHelper;
import app.widget.weather.DimenUtils;
import app.widget.weather.FontLoader;
import app.widget.weather.ClickIntentFactory;
import app.widget.weather.WeatherManager;
import app.widget.weather.LocationSettings;
import app.widget.weather.CityListWidgetListener;
import app.widget.weather.CurrentWeatherWidgetListener;
import app.widget.weather.ForecastRemoteViewsListener;
import app.widget.weather.WidgetEnabledCounter;

public class WidgetProvider extends AppWidgetProvider{
	/**
	 * One bitmap reused for every redraw; it is allocated lazily in createWidgetBitmap and
	 * recycled in onDisabled.
	 */
	private static Bitmap bitmap = null;
	/**
	 * Bound to the bitmap above; drawWeatherText and drawBattery draw into it, so it must exist
	 * before either runs.
	 */
	private static Canvas canvas = null;
	
	private static final float designWidth = DimenUtils.dpToPx(1080);
	private static final float designHeight = DimenUtils.dpToPx(786);
	private static final float designPanelHeight = DimenUtils.dpToPx(524);
	/**
	 * Screens wider than 1080 px get a 20% taller design height; the panel height below only
	 * scales above 1920 px, so the two thresholds differ.
	 */
	private static final float scaledHeight = DimenUtils.getScreenWidth() > 1080 ? designHeight * 120/100 : designHeight;
	private static final float scaledPanelHeight = DimenUtils.getScreenWidth() > 1920 ? designPanelHeight * 120/100 : designPanelHeight;
	/**
	 * Height-to-width proportion of the drawn panel; for example, with 786 and 524 unscaled the
	 * ratio is about 0.667.
	 */
	private static final float panelHeightRatio = scaledPanelHeight/scaledHeight;
	private static final float widthRatio = scaledHeight/designWidth;
	/**
	 * Fits the widget to the screen but caps it at scaledHeight. Example: screen 1000 px,
	 * scaledHeight 786, designWidth 1080 gives 1000 × 0.728 = 727, and min(727, 786) = 727.
	 */
	private static final int widgetWidth = Math.min((int)(DimenUtils.getScreenWidth() * widthRatio),(int) scaledHeight);       
	/**
	 * Continuing the example, 727 × 0.667 gives a height of about 484 px.
	 */
	private static final int widgetHeight = (int)(widgetWidth * panelHeightRatio);
	/**
	 * Transparent margin added on all four sides of the bitmap, so the bitmap is widgetWidth + 2 ×
	 * padding wide.
	 */
	private static final int padding = DimenUtils.dpToPx(10);

	private static String lastLocation = "";
	private static boolean is12Hour = false;
	
	private static String[] weekDayNames = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	
	/**
	 * Last battery percentage passed in, read by drawBattery on each redraw.
	 */
	public static int batteryLevel;	
	/**
	 * Converts the design sizes back to dp; the text positions below divide by these to map design
	 * coordinates onto the real background size.
	 */
	private final static  int  widthScale = DimenUtils.pxToDp(designHeight);
	private final static  int  heightScale = DimenUtils.pxToDp(designPanelHeight);

	private static String unitCelsius = "C";
	private static String unitFahrenheit = "F";

	public enum WeatherLoadState {UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER};
	/**
	 * Shared weather load state that decides the placeholder text and whether loadWeather starts a
	 * new request.
	 */
	private static WeatherLoadState loadState = WeatherLoadState.UNKOWN;
	
	private static PendingIntent clickIntent;
	/**
	 * Lets the clock click intent be built only once; if the factory returns null, the flag still
	 * blocks a second attempt.
	 */
	private static boolean clickIntentSet = false;

	/**
	 * Sets the shared state and returns the value just stored.
	 */
	public static WeatherLoadState setLoadState(WeatherLoadState loadState){
		WidgetProvider.loadState = loadState;
		return WidgetProvider.loadState;
	}

	public static void updateWidgetViews(Context context, RemoteViews remoteViews){
		pushWidgetUpdate(context, remoteViews);
	}

	public static void fetchWeather(Context context, String pref){
		 requestWeather(context, pref);
	}

	public static RemoteViews getRemoteViews(Context context){
		return buildRemoteViews(context);
	}

	/**
	 * Delegates every periodic update to WeatherUpdateService instead of drawing here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		WeatherUpdateService.update(context);		
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {

	}

	@Override
	public void onEnabled(Context context) {
		// Starts the update service for the first instance and records the enable with
		// WidgetEnabledCounter.
		WeatherUpdateService.start(context);
		WidgetEnabledCounter.onWidgetEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Frees the shared bitmap when the last instance is removed; the next redraw allocates a
		// new one.
		recycleBitmaps();
		WidgetEnabledCounter.onWidgetDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	/**
	 * Stores the battery level first so that drawBattery reads the new value during this redraw.
	 * The weatherChanged flag is passed on and can force a weather reload.
	 */
	public static void refreshBatteryAndWeather(Context context, boolean weatherChanged, int batteryLevel) {
		WidgetProvider.batteryLevel = batteryLevel;
		RemoteViews remoteViews = createRemoteViews(context, weatherChanged);
		pushWidgetUpdate(context, remoteViews);
	}

	/**
	 * Redraws through buildRemoteViews, so a location change still triggers a reload.
	 */
	public static void setBatteryLevel(Context context, int newBatteryLevel) {
		batteryLevel = newBatteryLevel;
		RemoteViews remoteViews = buildRemoteViews(context);
		pushWidgetUpdate(context, remoteViews);
	}

	public static void refreshWidget(Context context) {
		RemoteViews views = buildRemoteViews(context);
		pushWidgetUpdate(context, views);
	}

	private static void recycleBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		// Clears the canvas along with the bitmap so the next createWidgetBitmap binds a fresh
		// canvas to the new bitmap.
		if (canvas != null)
			canvas = null;
	}

	/**
	 * Formats are updated before drawing so the bitmap shows the current time layout and any load
	 * state just set by loadWeather.
	 */
	private static RemoteViews createRemoteViews(Context context, boolean weatherChanged) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main_3);
		updateFormats(context, weatherChanged);
		remoteViews.setImageViewBitmap(R.id.widget_3, createWidgetBitmap(context));
		if (!clickIntentSet) {
			clickIntent = ClickIntentFactory.createClockIntent(context);
			clickIntentSet = true;
		}
		
		if (clickIntent != null)
			remoteViews.setOnClickPendingIntent(R.id.widget_clock_3, clickIntent);

		// The weather area gets a new activity intent on every call, unlike the cached clock
		// intent.
		remoteViews.setOnClickPendingIntent(R.id.widget_weather_3, createClickIntent(context));
		
		return remoteViews;
	}

	/**
	 * Decides whether the weather must be reloaded by comparing the stored location id with
	 * lastLocation.
	 */
	private static RemoteViews buildRemoteViews(Context context) {
		String weatherLocation = LocationSettings.getLocation(context.getContentResolver());
		weatherLocation = WeatherLocationPreference.getLocationId(weatherLocation);
		RemoteViews remoteViews = null;
		// True only when the id differs from the last seen one and at least one of the two is
		// non-empty. Example: last "" and new "123" reloads and stores "123", while both empty, or
		// "123" twice, redraws without forcing a reload.
		if((!TextUtils.isEmpty(weatherLocation) || !TextUtils.isEmpty(lastLocation)) && !lastLocation.equals(weatherLocation)){
			lastLocation = weatherLocation;
			remoteViews = createRemoteViews(context, true);
		}else{
			remoteViews = createRemoteViews(context, false);
		}
		return remoteViews;
	}

	private static void updateFormats(Context context, Boolean weatherChanged) {
		// Follows the system 12/24-hour setting; is12Hour later decides whether the AM/PM text is
		// drawn.
		if (DateFormat.is24HourFormat(context)) {
			DateTextHelper.getInstance().setTimeFormat("HH", "mm");
			is12Hour = false;
		} else {
			DateTextHelper.getInstance().setTimeFormat("hh", "mm");
			is12Hour = true;
		}
		
		// The CN country code uses its own month and day patterns and English weekday names; other
		// countries use the default locale.
		if(Locale.getDefault().getCountry().equals("CN")){
			DateTextHelper.getInstance().setDateFormat("MM月","dd日","yyyy");
			DateTextHelper.getInstance().setWeekFormat("EEEE", Locale.ENGLISH);
		}else{
			DateTextHelper.getInstance().setDateFormat("MMMM","dd","yyyy");
			DateTextHelper.getInstance().setWeekFormat("EEEE", Locale.getDefault());
		}
		DateTextHelper.getInstance().refresh(context);
		// A load starts when no weather is cached and nothing has been tried yet, or when the
		// location changed. After FAILED or NOPROVIDER, only a location change retries from here.
		if ((WeatherManager.getInstance(context).getCurrentWeather()==null 
				&& loadState == WeatherLoadState.UNKOWN) || weatherChanged)
			loadWeather(context);
	}

	/**
	 * Allocates the bitmap and canvas on first use, then clears the old frame to transparent
	 * before drawing.
	 */
	private static Bitmap createWidgetBitmap(Context context) {
		if (bitmap == null)
			bitmap = Bitmap.createBitmap(widgetWidth + padding * 2, widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);

		if (canvas == null)
			canvas = new Canvas(bitmap);

		bitmap.eraseColor(Color.TRANSPARENT);
		drawWeatherText(context);
		return bitmap;
	}

	/**
	 * Draws the background, clock, date, weekday, battery and temperature into the shared canvas.
	 * Text positions are design coordinates scaled to the background bitmap's real size.
	 */
	private static void drawWeatherText(Context context){
		String countryCode = Locale.getDefault().getCountry();
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap bm_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
		Bitmap bm_font = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_font);
		
		// create a matrix object		
		Matrix matrix = new Matrix();
        // setup matrix for resize
        matrix.postScale(1, 1);
		// The scale of 1 keeps the background at its decoded size; bgWidth and bgHeight below are
		// that size.
		Bitmap bm_bg_temp = Bitmap.createBitmap(bm_bg, 0, 0, bm_bg.getWidth(), bm_bg.getHeight(), matrix, true);
		int bgWidth = bm_bg_temp.getWidth();
		int bgHeight = bm_bg_temp.getHeight();
		// Centers the background inside the widget area plus the padding. Example: widgetWidth 727
		// and bgWidth 700 give (27) / 2 = 13, plus padding.
		int startX = (widgetWidth - bgWidth) / 2 + padding;
		int startY = (widgetHeight - bgHeight) / 2 + padding;
		canvas.drawBitmap(bm_bg_temp, startX, startY, paint);
		
		int fontStartX = 13;		
		int fontStartY = 29;
		int fontX = 0;
		int fontY = 0;

		// Places the overlay at 13% across and 29% down the background; for bgWidth 700 that is 91
		// px right of startX.
		fontX = (int)(bgWidth * fontStartX / 100f) + startX;
		fontY = (int)(bgHeight * fontStartY / 100f) + startY;
		canvas.drawBitmap(bm_font, fontX, fontY, paint);
		
		String apm = DateTextHelper.getInstance().getAmPm();
		String hour = DateTextHelper.getInstance().getHour();
		String minute = DateTextHelper.getInstance().getMinute();
		String month = DateTextHelper.getInstance().getMonth();
		String date = DateTextHelper.getInstance().getDay();
		String weekDay = DateTextHelper.getInstance().getWeekday();
		Rect bounds = new Rect();
		int x,y;
		
		// The time is only drawn when both hour and minute text are present.
		if(!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)){
			String hourMinuteText = hour + ":" + minute;			
			paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.hour_font_type_3)));
			// For the CN country code a fresh Paint replaces the one just given the custom
			// typeface, so the text is drawn in the default typeface; the same pattern repeats
			// below.
			paint = countryCode.equals("CN") ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size_3 ));
			paint.setColor(context.getResources().getColor(R.color.hour_font_color_3));
			paint.getTextBounds(hourMinuteText, 0, hourMinuteText.length(), bounds);
			
			// Integer math multiplies before dividing, so with bgWidth equal to widthScale the
			// offset is exactly 386 design units. The baseline adds the text bounds height so the
			// top of the glyphs sits near the design y.
			x = bgWidth * 386 / widthScale + startX + DimenUtils.dpToPx(1);
			y = bgHeight * 170 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(5);
			canvas.drawText(hourMinuteText, x, y, paint);
		}
		
		// AM/PM text is shown only in 12-hour mode.
		if(is12Hour && !TextUtils.isEmpty(apm)){
			//AM or PM
			paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.pm_font_type_3)));
			paint = countryCode.equals("CN") ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size_3 ));
			paint.setColor(context.getResources().getColor(R.color.pm_font_color_3));
			paint.getTextBounds(apm, 0, apm.length(), bounds);
			
			x = bgWidth * 326 / widthScale + startX + DimenUtils.dpToPx(1);
			y = bgHeight * 242 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(2);
			canvas.drawText(apm, x, y, paint);
		}
		
		if(!TextUtils.isEmpty(date) && !TextUtils.isEmpty(month)){
			String monthDay;
			// The CN format joins month and day directly; other countries join them with a dot.
			if(countryCode.equals("CN")){
				monthDay =  month + date;
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);				
			}else{
				monthDay = month + "." + date;
				paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type_3)));
			}			
			// Date text is center-aligned, so x is the middle of the string rather than its left
			// edge.
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3 ));
			paint.setColor(context.getResources().getColor(R.color.date_font_color_3));
			paint.getTextBounds(monthDay, 0, monthDay.length(), bounds);			
			
			x = bgWidth * 480 / widthScale + startX + DimenUtils.dpToPx(20);
			y = bgHeight * 376 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(2);
			canvas.drawText(monthDay, x, y, paint);
		}
		
		if(!TextUtils.isEmpty(weekDay)){
			R.string resIds = new R.string();
			try {
				// Uses the weekday text itself as the name of an R.string field to load a resource
				// string. If no field has that name, the exception is printed and the raw weekday
				// text is drawn.
				int strId = (Integer) R.string.class.getField(weekDay).get(resIds);
				weekDay = context.getResources().getString(strId);
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}			
			paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.week_font_type_3)));
			paint = countryCode.equals("CN") ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size_3 ));
			paint.setColor(context.getResources().getColor(R.color.week_font_color_3));
			paint.getTextBounds(weekDay, 0, weekDay.length(), bounds);
			
			x = bgWidth * 498 / widthScale + startX + DimenUtils.dpToPx(1);
			y = bgHeight * 54 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(2);
			canvas.drawText(weekDay, x, y, paint);
		}

		// Battery drawing relies on the canvas prepared by createWidgetBitmap.
		WidgetProvider.drawBattery(context);

		CurrentWeather currentWeather = WeatherManager.getInstance(context).getCurrentWeather();
		if (currentWeather != null) {
			String unit = LocationSettings.getTempUnit(context.getContentResolver());
			// Converts the reported temperature using the stored unit setting and appends the
			// degree sign and unit letter.
			String temp = LocationSettings.convertTemperature((int) currentWeather.weather.temperature.getTemp(), unit.equals(unitCelsius)) + "°" + unit;
			
			if (!TextUtils.isEmpty(temp)) {
				paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.temp_font_type_3)));
				paint = countryCode.equals("CN") ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_3 ));
				paint.setColor(context.getResources().getColor(R.color.temp_font_color_3));
				paint.getTextBounds(temp, 0, temp.length(), bounds);
				
				x = bgWidth * 397 / widthScale + startX + DimenUtils.dpToPx(1);
				y = bgHeight * 54 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(5);
				canvas.drawText(temp, x, y, paint);
			}
		} else {
			// With no cached weather, the text shows the load state: no data for FAILED or UNKOWN,
			// loading for LOADDING, no location for NOPROVIDER. For SUCESSED it stays empty.
			String temp = "";
			paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.loading_font_type_3)));			
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_3 ));
			paint.setColor(context.getResources().getColor(R.color.loading_font_color_3));
			if(loadState == WeatherLoadState.FAILED || loadState == WeatherLoadState.UNKOWN)
				temp = context.getResources().getString(R.string.weather_no_data_1);
			else if(loadState == WeatherLoadState.LOADDING)
				temp = context.getResources().getString(R.string.text_loading);
			else if(loadState == WeatherLoadState.NOPROVIDER)
				temp = context.getResources().getString(R.string.weather_no_location);
			
			paint.getTextBounds(temp, 0, temp.length(), bounds);
			
			x = bgWidth * 397 / widthScale + startX + DimenUtils.dpToPx(1);
			y = bgHeight * 54 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(5);
			canvas.drawText(temp, x, y, paint);
		}
		
	}
	
	/**
	 * Draws the battery percentage text and one of five level icons onto the shared canvas; it
	 * must run after the canvas exists.
	 */
	public static void drawBattery(Context context){
		String countryCode = Locale.getDefault().getCountry();
		
		Bitmap bm_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
		Matrix matrix = new Matrix();
        // setup matrix for resize
        matrix.postScale(1, 1);
		Bitmap bm_bg_temp = Bitmap.createBitmap(bm_bg, 0, 0, bm_bg.getWidth(), bm_bg.getHeight(), matrix, true);
		
		Bitmap bm_battery20 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_20);
		Bitmap bm_battery40 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_40);
		Bitmap bm_battery60 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_60);
		Bitmap bm_battery80 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_80);
		Bitmap bm_battery100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_100);
		Bitmap bm_battery20_temp = Bitmap.createBitmap(bm_battery20, 0, 0, bm_battery20.getWidth(), bm_battery20.getHeight(), matrix, true);
		Bitmap bm_battery40_temp = Bitmap.createBitmap(bm_battery40, 0, 0, bm_battery40.getWidth(), bm_battery40.getHeight(), matrix, true);
		Bitmap bm_battery60_temp = Bitmap.createBitmap(bm_battery60, 0, 0, bm_battery60.getWidth(), bm_battery60.getHeight(), matrix, true);
		Bitmap bm_battery80_temp = Bitmap.createBitmap(bm_battery80, 0, 0, bm_battery80.getWidth(), bm_battery80.getHeight(), matrix, true);
		Bitmap bm_battery100_temp = Bitmap.createBitmap(bm_battery100, 0, 0, bm_battery100.getWidth(), bm_battery100.getHeight(), matrix, true);
		
		int bgWidth = bm_bg_temp.getWidth();
		int bgHeight = bm_bg_temp.getHeight();
		// Same centering as drawWeatherText, so icons line up with the background drawn there.
		int startX = (widgetWidth - bgWidth) / 2 + padding;
		int startY = (widgetHeight - bgHeight) / 2 + padding;
		float fontX = 0;		
		int fontY = 0;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		Rect bounds = new Rect();
		int x,y;
		
		// The percentage text is skipped at 0 or below, but the lowest icon is still drawn.
		if(batteryLevel>0) {
			String batteryText = batteryLevel + "%";
			paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type_3)));			
			paint = countryCode.equals("CN") ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size_3 ));
			paint.setColor(context.getResources().getColor(R.color.battery_font_color_3));
			paint.getTextBounds(batteryText, 0, batteryText.length(), bounds);
			
			x = bgWidth * 145 / widthScale + startX + DimenUtils.dpToPx(1);
			y = bgHeight * 160 / heightScale + startY + bounds.height() + DimenUtils.dpToPx(2);
			canvas.drawText(batteryText, x, y, paint);
		}
		
		// Icon bands: up to 20 (including 0 and negatives), 21–40, 41–60, 61–80 and 81–100. For
		// example, 55 selects the 60 icon; values above 100 draw no icon.
		if(batteryLevel<=20) {
			fontX = bgWidth * 13 / 100f + startX;		
			fontY = (int)(bgHeight * 29 / 100f) + startY;
			canvas.drawBitmap(bm_battery20_temp, fontX, fontY, paint);
		}
		if(batteryLevel>20 && batteryLevel<=40) {
			fontX = bgWidth * 13 / 100f + startX;		
			fontY = (int)(bgHeight * 29 / 100f) + startY;
			canvas.drawBitmap(bm_battery40_temp, fontX, fontY, paint);
		}
		if(batteryLevel>40 && batteryLevel<=60) {
			fontX = bgWidth * 13 / 100f + startX;		
			fontY = (int)(bgHeight * 29 / 100f) + startY;
			canvas.drawBitmap(bm_battery60_temp, fontX, fontY, paint);
		}
		if(batteryLevel>60 && batteryLevel<=80) {
			fontX = bgWidth * 13 / 100f + startX;		
			fontY = (int)(bgHeight * 29 / 100f) + startY;
			canvas.drawBitmap(bm_battery80_temp, fontX, fontY, paint);
		}
		if(batteryLevel>80 && batteryLevel<=100) {
			fontX = bgWidth * 13 / 100f + startX;		
			fontY = (int)(bgHeight * 29 / 100f) + startY;
			canvas.drawBitmap(bm_battery100_temp, fontX, fontY, paint);
		}
		
	}
	// Weather
	public static void loadWeather(Context context) {
		// Skips the call when a load is already running. This guard also stops the nested
		// buildRemoteViews call from starting a second load.
		if (loadState == WeatherLoadState.LOADDING)
			return;
		
		// LOADDING is set before buildRemoteViews, so the redraw shows the loading text and its
		// nested updateFormats returns here at once. The views built are not pushed in this step.
		loadState = WeatherLoadState.LOADDING;
		buildRemoteViews(context);
		String weatherLocation = LocationSettings.getLocation(context.getContentResolver());
		weatherLocation = WeatherLocationPreference.getLocationId(weatherLocation);
		// Without a stored location id the city is looked up from the device location; otherwise
		// weather is requested directly for the id.
		if (TextUtils.isEmpty(weatherLocation)) {
			String provider = LocationSettings.getLocationProvider(context);
			// No location provider means NOPROVIDER, and the widget is redrawn and pushed so it
			// shows the no-location text.
			if (provider == null){				
				loadState = WeatherLoadState.NOPROVIDER;
				buildRemoteViews(context);
				refreshWidget(context);
			}else {
				WeatherClient weatherClient = WeatherManager.getInstance(context).getWeatherClient();
				if (weatherClient != null) {
					try {
						// Asynchronous lookup; CityListWidgetListener receives the matching
						// cities.
						weatherClient.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CityListWidgetListener(context));
					} catch (LocationProviderNotFoundException | SecurityException e) {
						loadState = WeatherLoadState.FAILED;
						pushWidgetUpdate(context, buildRemoteViews(context));
					}
				} else {
					loadState = WeatherLoadState.FAILED;
					pushWidgetUpdate(context, buildRemoteViews(context));
				}
			}
		} else {
			requestWeather(context, weatherLocation);
		}
	}
	
	/**
	 * Configures the shared client and starts two asynchronous requests for the same location, one
	 * for current conditions and one for the forecast.
	 */
	private static void requestWeather(Context context, String location) {
		WeatherClient weatherClient = WeatherManager.getInstance(context).getWeatherClient();
		// Without a client the load fails at once, and the failure view is pushed so the state
		// does not stay LOADDING.
		if (weatherClient == null) {
			loadState = WeatherLoadState.FAILED;
			pushWidgetUpdate(context, buildRemoteViews(context));
			return;
		}
		WeatherConfig weatherConfig = WeatherManager.getInstance(context).getWeatherConfig();
		weatherConfig.ApiKey = "YOUR_API_KEY";	
		weatherConfig.maxResult = 3;
		weatherConfig.numDays = 3;
		weatherConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
		weatherClient.updateWeatherConfig(weatherConfig);
		WeatherRequest weatherRequest = new WeatherRequest(location);
		try {
			// Both requests share one WeatherRequest; the current result and the forecast go to
			// separate listeners.
			weatherClient.getCurrentCondition(weatherRequest, new CurrentWeatherWidgetListener(context));
			weatherClient.getForecastWeather(weatherRequest, new ForecastRemoteViewsListener(context));
		} catch (ApiKeyRequiredException e) {
			loadState = WeatherLoadState.FAILED;
			pushWidgetUpdate(context, buildRemoteViews(context));
		}
	}
	
	private static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		// Targets the provider class rather than single ids, so every placed instance gets the
		// same views.
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
	}
		
	private static PendingIntent createClickIntent(Context context) {
		// Opens WeatherActivity with request code 0 and no flags.
		return PendingIntent.getActivity(context, 0, new Intent(context, WeatherActivity.class), 0);
	}

}
