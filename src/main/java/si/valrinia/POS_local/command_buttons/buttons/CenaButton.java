/*
 * Light-blue CENA button that asks for a price including tax and passes the comma-form text to the
 * order screen's price setter.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class CenaButton extends NumberInputButton {

    public CenaButton(Context context, OrdersActivity aOrdersTab) {
        super(context, aOrdersTab, "CENA", "Vnesi ceno z davkom");
    }

    @Override
    void onNumber(String number) {
        aOrdersTab.onSetPrice(number);
    }
}
