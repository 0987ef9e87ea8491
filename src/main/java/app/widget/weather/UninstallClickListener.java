/*
 * Click listener that reads a package string from resources on each click and passes it to the
 * ExitPromptActivity's handleUninstall.
 */
package app.widget.weather;

import android.view.View;

import app.theme.R;
import app.theme.mystical.power.timeofshadow.ExitPromptActivity;

public class UninstallClickListener implements View.OnClickListener {
    final ExitPromptActivity activity;

    public UninstallClickListener(ExitPromptActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String pkg = this.activity.getResources().getString(R.string.intrnal_uninstall_QQ_q_key);
        this.activity.handleUninstall(pkg);
    }
}
