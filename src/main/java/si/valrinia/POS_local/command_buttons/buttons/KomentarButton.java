package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.Normalizer;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.common.MySimplePositiveDialog;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Asks for a comment on the selected order item and passes the cleaned text to the activity.
 */
public class KomentarButton extends CommandButton implements MySimplePositiveDialog.OnPositiveButtonClickListener {
    OrdersActivity aOrdersTab;
    private final Context context;
    public KomentarButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        this.context = context;
        this.setText("KOMENTAR");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_darkpurple_dark));

        this.setOnClickListener(setKomentarOnClickListener(aOrdersTab));
        this.aOrdersTab=aOrdersTab;
    }

    private View.OnClickListener setKomentarOnClickListener(final OrdersActivity aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing or empty order list has no item to attach a comment to.
                if (aOrdersTab.orderCursor == null || aOrdersTab.orderCursor.getOrderList().isEmpty())
                    return;
                if (aOrdersTab.orderCursor != null && aOrdersTab.getSelectedOrderIndex() > 0) {
                    new MySimplePositiveDialog(getContext(), "Napiši komentar", 1, KomentarButton.this).show();
                }

            }
        };
    }

    @Override
    public void onClick(String note) {
        // Commas and line breaks become spaces, and ć, š, ž, đ (both cases) are mapped to plain
        // letters before NFD, e.g. "Šola,\nćup" becomes "Sola  cup". Other accented letters are
        // split into a base letter plus combining marks, and the marks are removed.
        String comment = Normalizer.normalize( note.replace(',',  ' ').replace('\n', ' ').replace('ć','c').replace('Ć','C').replace('Š','S').replace('š','s').replace('Ž','Z').replace('ž','z').replace('Đ','D').replace('đ','d'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        aOrdersTab.onSetItemComment(comment);
    }
}
