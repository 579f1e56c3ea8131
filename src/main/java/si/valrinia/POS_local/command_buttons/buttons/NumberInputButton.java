/*
 * Base of the number buttons. A click opens a one-line dialog, the text is normalized and checked,
 * and only valid, non-empty text reaches the subclass's onNumber.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.common.MySimplePositiveDialog;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Asks for a number for the selected rows. It is kept with a decimal comma, as the code lists
 * write it ("1.5" becomes "1,5").
 */
abstract class NumberInputButton extends CommandButton implements MySimplePositiveDialog.OnPositiveButtonClickListener {

    final OrdersActivity aOrdersTab;

    NumberInputButton(Context context, OrdersActivity aOrdersTab, String text, String title) {
        super(context);
        this.aOrdersTab = aOrdersTab;
        this.setText(text);
        this.setBackgroundColor(GGlobals.LIGHTBLUE);
        this.setOnClickListener(v -> {
            // A click is ignored when there is no order list or the list is empty.
            if (aOrdersTab.orderCursor == null || aOrdersTab.orderCursor.getOrderList().isEmpty())
                return;
            // A selected index above 0 is required unless a subclass turns off needsSelection;
            // index 0 does not count as a selection here.
            if (aOrdersTab.getSelectedOrderIndex() > 0 || !needsSelection())
                new MySimplePositiveDialog(getContext(), title, 1, this).show();
        });
    }

    boolean needsSelection() {
        return true;
    }

    abstract void onNumber(String number);

    @Override
    public void onClick(String input) {
        // Trimmed before the dot swap, so " 2.5 " becomes "2,5" for parseItemPrice.
        String number = input.trim().replace('.', ',');
        try {
            // Only a parse check: the parsed value is dropped and the string itself is passed on.
            GGlobals.parseItemPrice(number);
        } catch (NumberFormatException e) {
            Utility.showWarningDialog(aOrdersTab, "Vnesite število!");
            return;
        }
        // Empty text is dropped silently, unless parseItemPrice has already rejected it.
        if (!number.isEmpty())
            onNumber(number);
    }
}
