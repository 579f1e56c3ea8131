package si.valrinia.POS_local.command_buttons;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Common look of the order screen's command buttons; subclasses set label, colour and action.
 */
public abstract class CommandButton extends AppCompatButton {

    public CommandButton(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (120 * dp), (int) (56 * dp));
        params.setMargins(2, 2, 2, 2);
        setLayoutParams(params);
        setTextColor(Color.WHITE);
        setAllCaps(false);
    }
}
