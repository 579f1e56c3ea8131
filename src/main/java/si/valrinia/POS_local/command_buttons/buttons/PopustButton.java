/*
 * Number button whose onNumber opens a second dialog to choose the scope of the discount.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;

import si.valrinia.POS_local.common.MySimplePositiveDropdownDialog;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Discount in percent, then whether it is for the selected rows or for all.
 */
public class PopustButton extends NumberInputButton {

    static final String IZBRANIM = "Izbranim artiklom", VSEM = "Vsem artiklom";

    public PopustButton(Context context, OrdersActivity aOrdersTab) {
        super(context, aOrdersTab, "POPUST", "Vnesi popust v %");
    }

    @Override
    boolean needsSelection() {
        return false;
    }

    @Override
    void onNumber(String number) {
        // Without a selection above index 0, the all-rows choice is the only option.
        String[] options = aOrdersTab.getSelectedOrderIndex() > 0 ? new String[]{IZBRANIM, VSEM} : new String[]{VSEM};
        new MySimplePositiveDropdownDialog(getContext(), "Popust " + number + "%", options,
                selected -> aOrdersTab.onSetDiscount(number, selected.equals(VSEM))).show();
    }
}
