/*
 * The activity only hosts the exit dialog; a cancel finishes it. confirmExit reports RESULT_OK
 * back to the caller. handleUninstall either asks the system to remove a package or explains that
 * it is absent, and performAction opens the store page of the package PackageStore returns for
 * this context. Each of the dialog's four buttons gets a listener built with this activity.
 */
package app.theme.mystical.power.timeofshadow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import app.widget.weather.ActivityActionClickListener;
import app.widget.weather.AlertDialogCloseListener;
import app.widget.weather.DialogCloseClickListener;
import app.widget.weather.ExitDialog;
import app.widget.weather.ExitDialogClickListener;
import app.widget.weather.PackageChecker;
import app.widget.weather.PackageStore;
import app.widget.weather.UninstallClickListener;

public class ExitPromptActivity extends Activity implements DialogInterface.OnCancelListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById below searches the dialog's own content, so ExitDialog must have set that
        // content when it was built; a missing id gives NullPointerException.
        ExitDialog dialog = new ExitDialog(this);
        dialog.findViewById(R.id.exit_close).setOnClickListener(new DialogCloseClickListener(this, dialog));
        dialog.findViewById(R.id.exit_confirm).setOnClickListener(new ExitDialogClickListener(this, dialog));
        dialog.findViewById(R.id.exit_uninstall).setOnClickListener(new UninstallClickListener(this));
        dialog.findViewById(R.id.exit_action).setOnClickListener(new ActivityActionClickListener(this));
        // Back on the dialog leaves this (invisible) screen too, as close does.
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /** Tells PromotionActivity, which started this for a result, to finish as well. */
    public void confirmExit() {
        // Only the result is set here; PromotionActivity receives it when this activity finishes,
        // so the caller must still finish it.
        setResult(RESULT_OK);
    }

    public void handleUninstall(String pkg) {
        if (PackageChecker.isInstalled(this, pkg)) {
            // ACTION_DELETE with a package: URI opens the system's uninstall confirmation; nothing
            // is removed without the user's consent.
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
            return;
        }
        // Otherwise an alert shows the package name formatted into theme_not_installed, with a
        // single custom close button as its only control.
        Button close = new Button(this);
        close.setText(R.string.theme_close);
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.theme_not_installed, pkg))
                .setView(close)
                .create();
        close.setOnClickListener(new AlertDialogCloseListener(this, alert));
        alert.show();
    }

    public void performAction() {
        PackageChecker.openStorePage(this, PackageStore.get(this));
    }
}
