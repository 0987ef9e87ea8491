/*
 * Launcher screen with a two-page preview pager, a prompt view and one JSON request sent from
 * onCreate. The request's listeners receive this activity. The promoted package, texts, handler
 * and bind-attempt count live in instance fields reached through static accessors that take the
 * activity as an argument, so classes in app.widget.weather can read and change them. Message 2 on
 * the handler leads to binding the promoted package's service, and the bound flag decides whether
 * onDestroy unbinds. Back opens ExitPromptActivity, and this screen finishes only on its
 * RESULT_OK.
 */
package app.theme.mystical.power.timeofshadow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.JsonObjectRequest;

import app.widget.weather.ActivityMessageHandler;
import app.widget.weather.DeviceInfo;
import app.widget.weather.ErrorResponseListener;
import app.widget.weather.IRemoteService;
import app.widget.weather.JsonResponseListener;
import app.widget.weather.PackageChecker;
import app.widget.weather.PagePositionChangeListener;
import app.widget.weather.ServiceConnectionListener;
import app.widget.weather.UrlConfig;

public class PromotionActivity extends Activity {

    /**
     * The request code is checked in onActivityResult, so results from any other request are
     * ignored.
     */
    private static final int REQUEST_EXIT = 1;

    /**
     * Static so isDebug can answer without an instance. Each onCreate sets it from the app's
     * debuggable flag, and it is false before the first onCreate.
     */
    private static boolean debug;

    /**
     * Public and filled from outside this class; while it is null, onResume may ask for another
     * bind.
     */
    public IRemoteService remoteService;

    private String promoPackage;
    private String buttonText;
    private String messageText;
    /**
     * Only incrementBindAttempts changes it, and it starts at 0 for each activity instance.
     */
    private int bindAttempts;
    /**
     * Becomes true once any bindService call succeeds and stays true, so onDestroy unbinds exactly
     * when a binding exists.
     */
    private boolean bound;
    private ActivityMessageHandler handler;
    private ServiceConnectionListener connection;
    private PromptView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DEBUGGABLE is one bit of the flags mask, so the AND is non-zero only for a
        // debuggable build.
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        setContentView(R.layout.activity_promotion);
        handler = new ActivityMessageHandler(this);
        connection = new ServiceConnectionListener(this);
        promptView = (PromptView) findViewById(R.id.prompt_view);
        ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new PreviewAdapter());
        pager.setOnPageChangeListener(new PagePositionChangeListener(this));
        // The URL is PACKAGE_URL with the device parameters appended. The response or error later
        // reaches the listeners built with this activity, on the main thread as Volley delivers.
        ThemeApplication.getRequestQueue().add(new JsonObjectRequest(
                UrlConfig.PACKAGE_URL + DeviceInfo.getParams(this), null,
                new JsonResponseListener(this), new ErrorResponseListener(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the store page the promoted package may be installed now: message 2 binds
        // its service, retrying.
        if (remoteService == null && PackageChecker.isInstalled(this, promoPackage)) {
            // Only the message's number is sent; what it does depends on ActivityMessageHandler.
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping any queued message 2 first stops a bind from being attempted after the activity
        // is gone.
        handler.removeMessages(2);
        if (bound) {
            // unbindService on a connection that was never bound throws IllegalArgumentException,
            // hence the check of bound.
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen by itself; the prompt decides through its result.
        startActivityForResult(new Intent(this, ExitPromptActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ExitPromptActivity.confirmExit sets RESULT_OK; closing the prompt leaves this screen.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * bindService returns false when no service in promoPackage answers the action. The connection
     * then gets no callback, and remoteService stays null.
     */
    public void bindRemoteService() {
        // The promoted package is expected to export its service with IRemoteService's name as
        // the action, as AIDL services usually do.
        Intent intent = new Intent(IRemoteService.class.getName()).setPackage(promoPackage);
        // setPackage makes the intent explicit, which bindService requires for services on newer
        // platforms. The OR keeps bound true once a call has succeeded.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE) || bound;
    }

    /**
     * These static accessors expose the private fields to helper classes, which receive the
     * activity as their first argument.
     */
    public static String getPromoPackage(PromotionActivity a) {
        return a.promoPackage;
    }

    public static void setPromoPackage(PromotionActivity a, String pkg) {
        a.promoPackage = pkg;
    }

    public static String getButtonText(PromotionActivity a) {
        return a.buttonText;
    }

    public static void setButtonText(PromotionActivity a, String text) {
        a.buttonText = text;
    }

    public static String getMessageText(PromotionActivity a) {
        return a.messageText;
    }

    public static void setMessageText(PromotionActivity a, String text) {
        a.messageText = text;
    }

    public static Handler getMessageHandler(PromotionActivity a) {
        return a.handler;
    }

    public static void incrementBindAttempts(PromotionActivity a) {
        a.bindAttempts++;
    }

    public static int getBindAttempts(PromotionActivity a) {
        return a.bindAttempts;
    }

    public static PromptView getPromptView(PromotionActivity a) {
        return a.promptView;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Serves one ImageView per preview drawable. The page object is the view itself, so
     * isViewFromObject is an identity check and destroyItem removes that same view.
     */
    static class PreviewAdapter extends PagerAdapter {

        private static final int[] PREVIEWS = {R.drawable.theme_preview_1, R.drawable.theme_preview_2};

        @Override
        public int getCount() {
            return PREVIEWS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            // The pager only asks for positions from 0 to getCount() - 1, here 0 or 1.
            image.setImageResource(PREVIEWS[position]);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
