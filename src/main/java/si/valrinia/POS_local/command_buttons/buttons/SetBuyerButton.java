/*
 * Blue Partner button that starts BuyersActivity for a result, using that activity's request code.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.content.Intent;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.sifranti.sifrantpartnerjev.BuyersActivity;

/**
 * Opens the partner list; OrdersActivity takes the result. GGlobals writes the chosen name here.
 */
public class SetBuyerButton extends CommandButton {

    public SetBuyerButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        // Handed to GGlobals at construction, so each new grid registers its own button instance.
        GGlobals.setBuyerButton(this);
        this.setText("Partner");
        this.setBackgroundColor(GGlobals.BLUE);
        this.setOnClickListener(v -> aOrdersTab.startActivityForResult(
                new Intent(context, BuyersActivity.class), BuyersActivity.EXTRA_RESULT_CODE));
    }
}
