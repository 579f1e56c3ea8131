/*
 * Light red ODSTRANI button that calls the order screen's remove method on every click. Unlike the
 * number buttons, the button itself checks no selection.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import androidx.core.content.ContextCompat;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Removes the selected rows.
 */
public class OdstraniButton extends CommandButton {

    public OdstraniButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        this.setText("ODSTRANI");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_red_light));
        this.setOnClickListener(v -> aOrdersTab.onRemoveItemFromOrders());
    }
}
