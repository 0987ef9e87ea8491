/*
 * Draws the whole app widget into one reused bitmap: a background, the time, AM/PM, the weekday
 * and date, a weather icon with the temperature or a status message, and a battery bar. The bitmap
 * is pushed through RemoteViews to every instance of this provider. Widget dimensions are fixed
 * once from the screen width, and every text or icon position is a fraction of the background
 * bitmap's size. The static loadState drives weather loading: loadWeather marks it LOADDING, then
 * fetches by the stored location id, searches a city from the device location, or sets NOPROVIDER
 * or FAILED and redraws. A changed location id seen while building views triggers a reload.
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

import java.lang.reflect.Field;
import java.util.Locale;

import app.widget.weather.DateTextHelper;
import app.widget.weather.DimenUtils;
import app.widget.weather.FontLoader;
import app.widget.weather.ClickIntentFactory;
import app.widget.weather.WeatherManager;
import app.widget.weather.WeatherIconMapper;
import app.widget.weather.LocationSettings;
import app.widget.weather.CityRemoteViewsListener;
import app.widget.weather.CurrentWeatherRemoteViewsListener;
import app.widget.weather.ForecastWidgetListener;
import app.widget.weather.WidgetEnabledCounter;

public class WeatherWidgetProvider extends AppWidgetProvider {


    /**
     * Shared by every render and drawn into in place. The canvas wraps this bitmap, so both are
     * dropped together in releaseBitmaps and recreated lazily by renderWidgetBitmap.
     */
    private static Bitmap widgetBitmap;
    private static Canvas canvas;
    private static PendingIntent clockClickIntent;
    /**
     * The clock intent is created on the first build only. If the factory returns null, this flag
     * still becomes true, so the clock area stays without a click action for the rest of the
     * process.
     */
    private static boolean clickIntentReady = false;

    private static final float refWidth = DimenUtils.dpToPx(1080.0F);
    private static final float refHeight = DimenUtils.dpToPx(786.0F);
    private static final float refHeightAlt = DimenUtils.dpToPx(524.0F);
    /**
     * On screens wider than 1080 px this is refHeight scaled by 120/100, otherwise refHeight
     * itself. For example, a refHeight of 2358 px gives 2829.6 or 2358.
     */
    private static final float scaledWidth =
            DimenUtils.getScreenWidth() > 1080 ? refHeight * 120
                    / 100 : refHeight;
    /**
     * Like scaledWidth, but built from refHeightAlt with a 1920 px threshold.
     */
    private final static float  scaledHeight =
            DimenUtils.getScreenWidth() > 1920 ? refHeightAlt * 120
                    / 100 : refHeightAlt;
    private final static float aspectRatio = scaledHeight
            / scaledWidth;
    private final static float scaleRatio = scaledWidth / refWidth;
    /**
     * The screen width is scaled by scaleRatio and capped at scaledWidth. Example: with refWidth
     * 3240, refHeight 2358 and refHeightAlt 1572 px on a 1080 px screen, scaledWidth is 2358 and
     * scaleRatio is about 0.7278, so widgetWidth = min(786, 2358) = 786. widgetHeight is then 786
     * × (1572 / 2358) = 524.
     */
    private final static int widgetWidth = Math.min(
            (int) (DimenUtils.getScreenWidth() * scaleRatio),
            (int) scaledWidth);
    private final static int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * Added on every side of the bitmap, so the bitmap is widgetWidth + 2 × padding wide.
     */
    private final static int widgetPadding = DimenUtils.dpToPx(10.0F);
    /**
     * The last location id seen by buildViewsForLocation, kept to detect a change.
     */
    private static String lastLocation = "";
    /**
     * Set by updateDateTimeFormat. drawWidgetContent draws AM/PM only when this is true.
     */
    private static boolean is12HourFormat = false;

    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Text positions are written in design units in which the background is this many units wide
     * (and unitHeightDivisor tall). For example, 110 * w / unitWidthDivisor places a design x of
     * 110 on the real bitmap, and integer division truncates the result.
     */
    private static final int unitWidthDivisor =  DimenUtils.pxToDp(refHeight);
    private static final int unitHeightDivisor =  DimenUtils.pxToDp(refHeightAlt);
    private static String unitCelsius = "C";
    private static String unitFahrenheit = "F";

    /**
     * A value of 0 or less makes drawBattery draw nothing. The two battery update methods set it
     * before rendering.
     */
    public static int batteryLevel = 0;

    public static enum LoadState {UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER};

    /**
     * Read while drawing, to choose the status text, and while deciding whether to load weather.
     * setLoadState lets other classes change it.
     */
    private static LoadState loadState = LoadState.UNKOWN;

    public static LoadState setLoadState(LoadState ls){
        loadState = ls;
        return loadState;
    }
    public static void updateWidget(Context context, RemoteViews views) {
        pushViews(context, views);
    }

    public static void updateWeather(Context context, String location) {
        fetchWeather(context, location);
    }

    public static RemoteViews buildViews(Context context) {
        return buildViewsForLocation(context);
    }

    /**
     * The appWidgetIds are not needed because pushViews updates every instance through the
     * provider's ComponentName.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // To prevent any ANR timeouts, we perform the update in a service
        WeatherUpdateService.update(context);

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        
    }

    @Override
    public void onEnabled(Context context) {
        // Start update when a widget is enabled
        WeatherUpdateService.start(context);
        WidgetEnabledCounter.onWidgetEnabled(context);
    }

    /**
     * Runs after the last instance is removed. It frees the shared bitmap, and the next render
     * recreates it.
     */
    @Override
    public void onDisabled(Context context) {
        releaseBitmaps();
        WidgetEnabledCounter.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * Passes updateLocation straight through, so the caller can force a weather reload.
     * updateBatteryLevel instead derives the flag from a location change.
     */
    public static void updateWidgetWithBattery(Context context , boolean updateLocation , int level ){
        batteryLevel = level;
        RemoteViews views = buildWidgetViews(context, updateLocation);
        pushViews(context, views);
    }

    public static void updateBatteryLevel(Context context , int level  ){
        batteryLevel = level;
        RemoteViews views = buildViewsForLocation(context);
        pushViews(context, views);
    }

    public static void refreshWidget(Context context) {
        RemoteViews views = buildViewsForLocation(context);
        pushViews(context, views);
    }

    private static void releaseBitmaps() {
        if(widgetBitmap != null && !widgetBitmap.isRecycled()){
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if(canvas != null){
            canvas = null;
        }
    }

    /**
     * updateDateTimeFormat runs before rendering so the drawn text uses freshly refreshed
     * DateTextHelper values; it may also start a weather load. Both weather areas open the same
     * activity.
     */
    private static RemoteViews buildWidgetViews(Context context, boolean updateLocation) {
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.widget_main);

        updateDateTimeFormat(context,updateLocation);
        Bitmap rendedBitmap = renderWidgetBitmap(context);
        views.setImageViewBitmap(R.id.widget, rendedBitmap);
        // Click to launch clock

        if (!clickIntentReady) {
            clockClickIntent = ClickIntentFactory.createClockIntent(context);
            clickIntentReady = true;
        }

        if (clockClickIntent != null)
            views.setOnClickPendingIntent(R.id.widget_clock, clockClickIntent);
        views.setOnClickPendingIntent(R.id.widget_weather, createClickIntent(context));
        views.setOnClickPendingIntent(R.id.widget_weather1, createClickIntent(context));
        return views;
    }

    /**
     * The flag becomes true only when the current id differs from lastLocation, and the check is
     * skipped when both are empty. Example: lastLocation "" and current "123" gives true and
     * stores "123"; the next call with "123" gives false.
     */
    private static RemoteViews buildViewsForLocation(Context context) {
        boolean updateLocation = false;
        String currentLocation = WeatherLocationPreference.getLocationId(LocationSettings.getLocation(context.getContentResolver()));
        if( !TextUtils.isEmpty(currentLocation) || !TextUtils.isEmpty(lastLocation)){
            if(lastLocation.equals(currentLocation) == false){
                lastLocation = currentLocation;
                updateLocation = true;
            }
        }
        RemoteViews views = buildWidgetViews(context, updateLocation);
        return views;
    }

     // 日、月、周
    private static void updateDateTimeFormat(Context context, Boolean updateLocation) {
        if(DateFormat.is24HourFormat(context)){//24小时制
            DateTextHelper.getInstance().setTimeFormat("HH", "mm");
            is12HourFormat = false;
        }else{
            DateTextHelper.getInstance().setTimeFormat("hh", "mm");
            is12HourFormat = true;
        }
        String countryCode = Locale.getDefault().getCountry();
        if(countryCode.equals("CN")){//中国
            DateTextHelper.getInstance().setDateFormat("MM月", "dd日", "yyyy");
            DateTextHelper.getInstance().setWeekFormat("EEEE", Locale.ENGLISH);
        }else{
            DateTextHelper.getInstance().setDateFormat("MMMM", "dd", "yyyy");
            DateTextHelper.getInstance().setWeekFormat("EEEE", Locale.getDefault());
        }
        DateTextHelper.getInstance().refresh(context);
        // && binds tighter than ||. A load starts when there is no weather and the state is still
        // UNKOWN, or whenever the location changed.
        if(WeatherManager.getInstance(context).getCurrentWeather() == null && loadState == LoadState.UNKOWN || (updateLocation == true)){
            loadWeather(context);
        }
    }

    /* 核心方法, 天气图片的获取与生成, 动态获取布局时间, 字体, 位置信息 */
    private static Bitmap renderWidgetBitmap(Context context) {
        if(widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap((widgetWidth + widgetPadding * 2),
                    (widgetHeight + widgetPadding * 2), Bitmap.Config.ARGB_8888);
        }
        if(canvas == null) {
            canvas = new Canvas(widgetBitmap);
        }

        // The bitmap is reused, so it is cleared first; otherwise the previous frame's text would
        // show through.
        widgetBitmap.eraseColor(Color.TRANSPARENT);

        drawWidgetContent(context);

        return widgetBitmap;
    }

    private static void drawWidgetContent(Context context){

        String countryCode = Locale.getDefault().getCountry();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画背景
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        Bitmap fontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font);
        Matrix matrix = new Matrix();
        float scaleWidth = 1f;
        float scaleHeight = 1f;
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(),
                bgBitmap.getHeight(), matrix, true); //壁纸

        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();

        // Centers the background inside the padded bitmap. With widgetWidth 786, w 700 and padding
        // 30, left = 43 + 30 = 73. A background wider than widgetWidth gives a smaller or negative
        // left and is clipped.
        int left = (widgetWidth - w) / 2 + widgetPadding;
        int top = (widgetHeight - h) / 2 + widgetPadding;

        canvas.drawBitmap(bgBitmap, left, top, paint);
        // Placed at 40% of the width and 67% of the height, the same spot drawBattery uses for the
        // battery bar.
        canvas.drawBitmap(fontBitmap, left + 40 * w / 100, top + 67 * h / 100, paint);
        Rect outRect = new Rect();
        String sPm = DateTextHelper.getInstance().getAmPm();//上下午
        String sHour = DateTextHelper.getInstance().getHour();//时
        String sMin = DateTextHelper.getInstance().getMinute();//分
        String sMonth = DateTextHelper.getInstance().getMonth();//月
        String sDay =  DateTextHelper.getInstance().getDay();//天
        String sDayStr = DateTextHelper.getInstance().getWeekday();//星期

        if(!TextUtils.isEmpty(sHour) && !TextUtils.isEmpty(sMin)) {
            String sHourMin = sHour + ":" + sMin;
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.hour_font_type)));
            // In the CN locale a fresh Paint replaces the one whose typeface was just set, so the
            // default typeface is used. Elsewhere, the paint carries over between sections, and
            // each section resets its alignment, size and color.
            if (countryCode.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size));
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            paint.getTextBounds(sHourMin, 0, sHourMin.length(), outRect);
            int x = left +
                    110 * w / unitWidthDivisor + DimenUtils.dpToPx(1.0F);//时间
            // Adds the measured text height to the design offset so the baseline lands below it
            // and the glyph tops sit near that offset. The small dp amount nudges the position.
            int y = top +
                    119 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(5.0F);
            canvas.drawText(sHourMin, x , y, paint); //时间
        }

        if (is12HourFormat && !TextUtils.isEmpty(sPm)) {//12小时制
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.pm_font_type)));
            if (countryCode.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size));
            paint.setColor(context.getResources().getColor(R.color.pm_font_color));
            paint.getTextBounds(sPm, 0, sPm.length(), outRect);

            int x = left + 324 * w / unitWidthDivisor + DimenUtils.dpToPx(1.0F);
            int y = top + 191 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(1.0F);
            canvas.drawText(sPm, x, y, paint);
        }

        if(!TextUtils.isEmpty(sDayStr)){
            Class<?> clazz = R.string.class;
            try {
                // Uses the weekday text as the name of a string resource field and replaces the
                // text with that resource. If no such field exists, the exception is caught and
                // the raw text is drawn.
                Field field = clazz.getField(sDayStr);
                int s = field.getInt(new R.string());
                sDayStr = context.getResources().getString(s);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.week_font_type)));
            if (countryCode.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size));
            paint.setColor(context.getResources().getColor(R.color.week_font_color));
            paint.getTextBounds(sDayStr, 0, sDayStr.length(), outRect);
            int x = left + 256 * w / unitWidthDivisor - DimenUtils.dpToPx(2.0F);//日期 周
            int y = top + 277 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(4.0F);
            canvas.drawText(sDayStr, x, y, paint);
        }

        if(!TextUtils.isEmpty(sDay) && !TextUtils.isEmpty(sMonth)) {
            String sMonthDay = "";
            // The CN date pattern already carries its own suffixes, so month and day are joined
            // directly. Other locales get "Month,dd".
            if (countryCode.equals("CN")) {
                sMonthDay = sMonth + sDay;
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            } else {
                sMonthDay = sMonth + "," + sDay;
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type)));
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size));
            paint.setColor(context.getResources().getColor(R.color.date_font_color));
            paint.getTextBounds(sMonthDay, 0, sMonthDay.length(), outRect);
            int x = left + 382 * w / unitWidthDivisor + DimenUtils.dpToPx(3.0F);//日期
            int y = top + 277 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(5.0F);
            canvas.drawText(sMonthDay, x, y, paint);
        }

        CurrentWeather currentWeather = WeatherManager.getInstance(context).getCurrentWeather();//天气图标和温度
        if (currentWeather != null) {
            // Maps the current condition and weather id to a drawable. The icon is shrunk to 0.7
            // and centered vertically on the background at 80% of its width.
            int iconId = WeatherIconMapper.getIconResource(
                    currentWeather.weather.currentCondition.getCondition(),
                    currentWeather.weather.currentCondition.getWeatherId());
            Bitmap weaBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);

            Matrix weaMatrix = new Matrix();
            float weaScaleWidth = 0.7f;
            float weaScaleHeight = 0.7f;
            weaMatrix.postScale(weaScaleWidth, weaScaleHeight); //长和宽放大缩小的比例
            weaBitmap = Bitmap.createBitmap(weaBitmap, 0, 0, weaBitmap.getWidth(),
                    weaBitmap.getHeight(), weaMatrix, true); //天气图标

            int iconTop = (h - weaBitmap.getHeight())/2;

            canvas.drawBitmap(weaBitmap , left + 80 * w / 100, top + iconTop, paint);

            //温度
            //值和格式
            String unit = LocationSettings.getTempUnit(context.getContentResolver()) ;
            // The temperature is truncated to an int before conversion. convertTemperature is told
            // whether the stored unit is "C", and the unit letter follows the degree sign.
            int temp = (int) currentWeather.weather.temperature.getTemp();
            String temper = "";

            temper = LocationSettings.convertTemperature(temp, unit.equals(unitCelsius)) + "°" + unit;
            if(!TextUtils.isEmpty(temper)){
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.temp_font_type)));
                if (countryCode.equals("CN")) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color));
                paint.getTextBounds(temper, 0, temper.length(), outRect);
                int x = left + 166 * w / unitWidthDivisor + DimenUtils.dpToPx(1.0F);
                int y = top + 277 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(5.0F);
                canvas.drawText(temper, x, y, paint);
            }
        }else{
            // With SUCESSED but no weather, no branch below matches, and an empty string is drawn.
            String strLoading = "";
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.loading_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color));
            if(loadState == LoadState.FAILED || loadState == LoadState.UNKOWN){
                strLoading = context.getResources().getString(R.string.weather_no_data_1);
            }else if(loadState == LoadState.LOADDING){
                strLoading = context.getResources().getString(R.string.text_loading);
            }else if(loadState == LoadState.NOPROVIDER){
                strLoading = context.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(strLoading, 0, strLoading.length(), outRect);
            int x = left + 166 * w / unitWidthDivisor + DimenUtils.dpToPx(1.0F);
            int y = top + 277 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(5.0F);
            canvas.drawText(strLoading, x, y, paint);
        }
        drawBattery(context);
    }

    /**
     * Draws on the shared canvas, so renderWidgetBitmap must have created it first;
     * drawWidgetContent calls this last. The battery bar is scaled horizontally by level / 100: at
     * level 45, a 200 px wide image becomes 90 px wide. The level > 0 check also keeps that scale
     * above zero.
     */
    public static void drawBattery(Context context){
        String countryCode = Locale.getDefault().getCountry();
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);

        Matrix matrix = new Matrix();
        float scaleWidth = 1f;
        float scaleHeight = 1f;
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(),
                bgBitmap.getHeight(), matrix, true); //壁纸

        //power
        Bitmap powerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery1_100);//power
        powerBitmap = Bitmap.createBitmap(powerBitmap, 0, 0, powerBitmap.getWidth(),
                powerBitmap.getHeight(), matrix, true); //power

        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();

        int left = (widgetWidth - w) / 2 + widgetPadding;
        int top = (widgetHeight - h) / 2 + widgetPadding;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        String batteryText = "";
        Rect outRect = new Rect();
        if(batteryLevel>0) {
            batteryText = batteryLevel + "%";
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type)));
            if (countryCode.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size));
            paint.setColor(context.getResources().getColor(R.color.battery_font_color));
            paint.getTextBounds(batteryText, 0, batteryText.length(), outRect);
            int x = left +
                    479 * w / unitWidthDivisor + DimenUtils.dpToPx(1.0F);
            int y = top +
                    329 * h / unitHeightDivisor + outRect.height() + DimenUtils.dpToPx(5.0F);
            canvas.drawText(batteryText, x, y, paint);

            Matrix power_matrix = new Matrix();
            // The height scale stays 1, so only the width shrinks or grows with the level.
            float powerScaleWidth = batteryLevel / 100.0F;
            float powerScaleHeight = 1f;
            power_matrix.postScale(powerScaleWidth, powerScaleHeight); //长和宽放大缩小的比例
            powerBitmap = Bitmap.createBitmap(powerBitmap, 0, 0, powerBitmap.getWidth(),
                    powerBitmap.getHeight(), power_matrix, true); //power

            canvas.drawBitmap(powerBitmap , left + 40 * w / 100.0F, top + 67 * h / 100, paint);
        }
    }

    /**
     * The state is set to LOADDING before buildViewsForLocation runs, so the nested
     * updateDateTimeFormat cannot start a second load. The built views are not pushed here; the
     * call updates lastLocation and the rendered bitmap.
     */
    public static void loadWeather(Context context) {
        if(loadState != LoadState.LOADDING){
            loadState = LoadState.LOADDING;
            buildViewsForLocation(context);
            String location;
            location = WeatherLocationPreference.getLocationId(LocationSettings.getLocation(context.getContentResolver()));

            // With no stored location id, the device's location provider is used. If none is
            // available, the state becomes NOPROVIDER and the widget is redrawn with that message.
            if(TextUtils.isEmpty(location)) {
                location = LocationSettings.getLocationProvider(context);
                if (location == null) {
                    loadState = LoadState.NOPROVIDER;
                    buildViewsForLocation(context);
                    refreshWidget(context);
                }else {
                    final WeatherClient weatherClient = WeatherManager.getInstance(context).getWeatherClient();
                    if (weatherClient != null) {
                        try {
                            // The city search continues asynchronously in the listener. A missing
                            // provider or a permission failure marks the state FAILED and redraws.
                            weatherClient.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CityRemoteViewsListener(context));
                        }catch (LocationProviderNotFoundException e){
                            loadState = LoadState.FAILED;
                            refreshWidget(context);
                        }catch (SecurityException e){
                            loadState = LoadState.FAILED;
                            refreshWidget(context);
                        }
                    }else{
                        loadState = LoadState.FAILED;
                        refreshWidget(context);
                    }
                }
            }else{
                fetchWeather(context, location);
            }
        }
    }

    private static void fetchWeather(Context context, String location) {
        final WeatherClient weatherClient = WeatherManager.getInstance(context).getWeatherClient();
        if (weatherClient == null) {
            loadState = LoadState.FAILED;
            refreshWidget(context);
            return;
        }
        WeatherConfig config = WeatherManager.getInstance(context).getWeatherConfig();
        config.ApiKey = "YOUR_API_KEY";
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

        weatherClient.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(location);
        try {
            // The current-conditions and forecast requests share one WeatherRequest and go to
            // separate listeners. Only ApiKeyRequiredException is turned into FAILED here.
            weatherClient.getCurrentCondition(request, new CurrentWeatherRemoteViewsListener(context));
            weatherClient.getForecastWeather(request, new ForecastWidgetListener(context));
        } catch (ApiKeyRequiredException e) {
            loadState = LoadState.FAILED;
            refreshWidget(context);
        }
    }

    /**
     * Updating by ComponentName replaces the views of every placed instance of this provider at
     * once.
     */
    private static void pushViews(Context context, RemoteViews views) {
        ComponentName widget = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    }

    /**
     * Request code 0 and the same explicit intent are used on every call, so each weather area
     * gets an equal PendingIntent.
     */
    private static PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

}
