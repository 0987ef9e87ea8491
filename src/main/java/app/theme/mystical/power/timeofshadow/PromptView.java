package app.theme.mystical.power.timeofshadow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.widget.weather.PackageChecker;

/**
 * The promotion prompt of PromotionActivity: a message and a button that opens the store page of
 * the promoted package. Hidden until show is called.
 */
public class PromptView extends LinearLayout implements View.OnClickListener {

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after inflation so the child views exist. The prompt stays hidden until this sets it
     * VISIBLE.
     */
    public void show(String message, String buttonText) {
        ((TextView) findViewById(R.id.prompt_message)).setText(message);
        Button button = (Button) findViewById(R.id.prompt_button);
        button.setText(buttonText);
        button.setOnClickListener(this);
        setVisibility(VISIBLE);
    }

    /**
     * The view must sit directly in a PromotionActivity; any other context fails the cast.
     */
    public void onClick(View v) {
        PackageChecker.openStorePage(getContext(),
                PromotionActivity.getPromoPackage((PromotionActivity) getContext()));
    }
}
