package app.theme.mystical.power.timeofshadow;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host drops updates addressed to a provider rather than to widget ids; the
 * system hands them to every widget of that provider, and so does this shadow.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Fans out to the provider's current widget ids. With none bound, the update reaches
        // nothing.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
