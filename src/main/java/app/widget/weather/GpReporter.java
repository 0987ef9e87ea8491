/*
 * Counts drag and settle events and sends in one shared object, logging each change so callers can
 * read the totals back through the getters.
 */
package app.widget.weather;

import android.content.Context;

// Stand-in for an analytics service that is not rebuilt: counts are kept in memory and logged.
public class GpReporter {

    private static GpReporter instance;

    private int draggingCount;
    private int settlingCount;
    private int sentCount;

    /**
     * Creates the single instance on the first call, and the Context is not kept; ThemeJobsTest
     * resets every count by setting this static field back to null.
     */
    public static GpReporter getInstance(Context context) {
        if (instance == null) {
            instance = new GpReporter();
        }
        return instance;
    }

    public void onDragging() {
        draggingCount++;
        Logger.log("GpReporter", "dragging:" + draggingCount);
    }

    public void onSettling() {
        settlingCount++;
        Logger.log("GpReporter", "settling:" + settlingCount);
    }

    /**
     * Counts itself and logs the current totals, but leaves the drag and settle counts as they
     * are.
     */
    public void send() {
        sentCount++;
        Logger.log("GpReporter", "send dragging:" + draggingCount + " settling:" + settlingCount);
    }

    public int getDraggingCount() {
        return draggingCount;
    }

    public int getSettlingCount() {
        return settlingCount;
    }

    public int getSentCount() {
        return sentCount;
    }
}
