package app.widget.weather;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import app.theme.R;

/**
 * The exit prompt's dialog: close, exit, uninstall and action buttons; ExitPromptActivity wires
 * them.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context) {
        super(context);
        // The title feature has to be dropped before setContentView, because requesting it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);
    }
}
