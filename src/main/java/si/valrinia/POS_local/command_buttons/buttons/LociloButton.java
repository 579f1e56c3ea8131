/*
 * Dark purple LOČILO button wired to the order screen's add-item method.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import androidx.core.content.ContextCompat;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Inserts a separator row after the selected row.
 */
public class LociloButton extends CommandButton {

    public LociloButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        this.setText("LOČILO");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_darkpurple_dark));
        // The separator goes through the same add path as a scanned code, as the fixed code
        // "-11111".
        this.setOnClickListener(v -> aOrdersTab.onAddItemToOrderList("-11111"));
    }
}
