/*
 * Page-change listener that reports ViewPager drag and settle transitions to the GpReporter
 * singleton, obtained with the activity's application context. Scroll offsets and page selection
 * are ignored.
 */
package app.widget.weather;

import android.support.v4.view.ViewPager;

import app.theme.mystical.power.timeofshadow.PromotionActivity;

public class PagePositionChangeListener implements ViewPager.OnPageChangeListener {
    final PromotionActivity activity;

    public PagePositionChangeListener(PromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle is not reported.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            GpReporter.getInstance(this.activity.getApplicationContext()).onDragging();
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            GpReporter.getInstance(this.activity.getApplicationContext()).onSettling();
        }
    }

    /**
     * Left empty; the interface requires it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
