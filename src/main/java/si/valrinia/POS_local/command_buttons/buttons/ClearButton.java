/*
 * Builds an orange command button that, after a yes/no confirmation, empties the order list of the
 * given orders screen. A click does nothing while the screen has no order cursor. Otherwise it
 * builds a dialog whose single listener handles both answers, colours the answer buttons once the
 * dialog is shown, and displays it. Only "DA" acts: it asks the orders screen to clear its list,
 * then resets the global buyer index to -1.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class ClearButton extends CommandButton{

    public ClearButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        this.setText("NOV SEZNAM");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_orange_dark));
        this.setOnClickListener( clearItemListOnClickListener(aOrdersTab));

    }
    private View.OnClickListener clearItemListOnClickListener(final OrdersActivity aOrdersTab) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Without an order cursor there is no list to clear, so no confirmation dialog is
                // shown.
                if (aOrdersTab.orderCursor == null) return;
                // Show confirm dialog
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                aOrdersTab.onClearOrderList();
                                // The global buyer index is reset only after the list has been
                                // cleared, and only when the user confirms.
                                GGlobals.buyerSetIndex = -1;
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Declining leaves the list and the buyer index untouched, and the
                                // dialog closes by itself.
                                break;
                        }
                    }
                };

                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setMessage("Ali ste prepričani, da želite izbrisati seznam?")
                        .setPositiveButton("DA", dialogClickListener)
                        .setNegativeButton("NE", dialogClickListener).create();
                // Dialog Color
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Colours are applied in the show callback because the dialog's buttons
                        // exist only once the dialog is shown.
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(GGlobals.BLUE);
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(GGlobals.RED);
                    }
                });

                alertDialog.show();
            }
        };
    }
}
