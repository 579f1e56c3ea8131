/*
 * Dark orange TISKAJ button that calls the order screen's print method. It is in the bar only when
 * SpecifiedCommandButtons has printing turned on.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import androidx.core.content.ContextCompat;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Prints the current list (pre-bill).
 */
public class TiskajButton extends CommandButton {

    public TiskajButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        this.setText("TISKAJ");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_orange_dark));
        this.setOnClickListener(v -> aOrdersTab.onPrint());
    }
}
