/*
 * A toolbar button that opens a client-info dialog for the order currently selected in
 * OrdersActivity. When the dialog is confirmed, it strips diacritics from the entered text and
 * passes that text, the checkbox state and the tax number back to the activity. The button
 * registers itself as the dialog's listener, so a confirmed dialog calls onClick(String, Boolean,
 * String) on this object.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.Normalizer;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.common.MyClientInfoDialog;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class UvodniTekstButton extends CommandButton implements MyClientInfoDialog.OnPositiveButtonClickListener {

    OrdersActivity aOrdersTab;
    private final Context context;

    public UvodniTekstButton(Context context, OrdersActivity aOrdersTab)
    {
        super(context);
        this.context=context;
        this.setText("Uvodni tekst");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_darkpurple_dark));
        // The listener captures the constructor argument, so it does not depend on the field
        // assigned on the next line.
        this.setOnClickListener( setUvodniTekstOnClickListener(aOrdersTab) );
        this.aOrdersTab = aOrdersTab;
    }
    private OnClickListener setUvodniTekstOnClickListener(OrdersActivity aOrdersTab) {
        return new OnClickListener() {

            public void onClick(View view) {

                if(aOrdersTab.orderCursor.getOrderList().isEmpty()){
                    return;
                }

                // The dialog opens only when an order index above zero is selected; index zero and
                // negative indexes return without showing anything.
                if(aOrdersTab.orderCursor == null || aOrdersTab.getSelectedOrderIndex() <= 0) return;

                // Passing this button as the listener routes the dialog's confirmed values to
                // onClick below.
                MyClientInfoDialog dialog = new MyClientInfoDialog(UvodniTekstButton.this.getContext(),UvodniTekstButton.this);
                dialog.show();
            }
        };
    }

    @Override
    public void onClick(String text,Boolean tax,String taxNumber) {

        // The listed letters are mapped to ASCII by hand. NFD then splits any other accented
        // letter into a base letter plus combining marks, so "é" becomes "e" followed by U+0301.
        // The marks are then removed, so "č" becomes "c".
        String temp = text;
        temp = temp.replace('ć','c');
        temp = temp.replace('Ć','C');
        temp = temp.replace('Š','S');
        temp = temp.replace('š','s');
        temp = temp.replace('Ž','Z');
        temp = temp.replace('ž','z');
        temp = temp.replace('Đ','D');
        temp = temp.replace('đ','d');

        temp = Normalizer.normalize(temp, Normalizer.Form.NFD).replaceAll("\\p{M}", "");

        // The tax flag and tax number are forwarded unchanged; only the free text is normalized.
        aOrdersTab.onSetUvodniTekst(temp,tax,taxNumber);
    }
}
