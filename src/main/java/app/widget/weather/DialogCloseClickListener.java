/*
 * Click listener that dismisses an ExitDialog and then finishes its ExitPromptActivity. Unlike
 * ExitDialogClickListener, it never calls confirmExit.
 */
package app.widget.weather;

import android.view.View;

import app.theme.mystical.power.timeofshadow.ExitPromptActivity;

public class DialogCloseClickListener implements View.OnClickListener {

    final ExitDialog dialog;
    final ExitPromptActivity activity;

    public DialogCloseClickListener(ExitPromptActivity activity, ExitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
