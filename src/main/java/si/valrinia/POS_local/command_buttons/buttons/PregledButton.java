/*
 * Starts the review screen, with a flag that tells whether it shows delivery notes or invoices.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Intent;

import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.pregled.PregledActivity;

/**
 * Menu "Pregled računov" / "Pregled dobavnic": opens the review of the saved documents.
 */
public class PregledButton {
    OrdersActivity activity;

    public PregledButton(OrdersActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the screen through the activity argument, not through the stored field.
     */
    public void onClick(OrdersActivity activity, boolean dobavnice) {
        activity.startActivity(new Intent(activity, PregledActivity.class).putExtra(PregledActivity.EXTRA_DOBAVNICE, dobavnice));
    }
}
