package app.widget.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for an analytics service that is not rebuilt: events are kept in memory and logged.
public class EventTracker {

    private static final List<String> events = new ArrayList<String>();

    public static void track(Context context, String event, String value) {
        events.add(event + ":" + value);
        Logger.log("EventTracker", event + ":" + value);
    }

    /** The events tracked so far, each as "event:value". */
    public static List<String> getEvents() {
        // Returns the list itself, so clearing it here clears the tracked events.
        return events;
    }
}
