/*
 * Click listener that forwards every click to performAction of the ExitPromptActivity given at
 * construction, ignoring which view was clicked.
 */
package app.widget.weather;

import android.view.View;

import app.theme.mystical.power.timeofshadow.ExitPromptActivity;

public class ActivityActionClickListener implements View.OnClickListener {
    final ExitPromptActivity activity;

    public ActivityActionClickListener(ExitPromptActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.performAction();
    }
}
