/*
 * Click listener that dismisses a plain AlertDialog and then finishes the ExitPromptActivity. The
 * dialog is closed first, while its activity is still alive.
 */
package app.widget.weather;

import android.app.AlertDialog;
import android.view.View;

import app.theme.mystical.power.timeofshadow.ExitPromptActivity;

public class AlertDialogCloseListener implements View.OnClickListener {
    final ExitPromptActivity activity;
    final AlertDialog dialog;

    public AlertDialogCloseListener(ExitPromptActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
