/*
 * Click listener that dismisses the ExitDialog, calls confirmExit on the ExitPromptActivity, then
 * finishes it. confirmExit therefore runs while the activity is still active.
 */
package app.widget.weather;

import android.view.View;

import app.theme.mystical.power.timeofshadow.ExitPromptActivity;

public class ExitDialogClickListener implements View.OnClickListener {
    final ExitPromptActivity activity;
    final ExitDialog dialog;

    public ExitDialogClickListener(ExitPromptActivity activity, ExitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.confirmExit();
        this.activity.finish();
    }
}
