/*
 * Light-blue KOLIČINA button that asks for a quantity and passes the comma-form text to the order
 * screen's amount setter for the selected rows.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class KolicinaButton extends NumberInputButton {

    public KolicinaButton(Context context, OrdersActivity aOrdersTab) {
        super(context, aOrdersTab, "KOLIČINA", "Vnesi količino");
    }

    @Override
    void onNumber(String number) {
        aOrdersTab.onSetItemAmount(number);
    }
}
