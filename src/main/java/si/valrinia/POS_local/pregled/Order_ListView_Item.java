/*
 * Builds the row view for one saved document each time the list asks for it, filling its text
 * fields from the view model. It keeps the last built view so the adapter can later repaint it as
 * selected or unselected. A tap hands this item, its list position and the tapped view to the
 * callback given at construction.
 */
package si.valrinia.POS_local.pregled;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.common.listview.IListViewItem_View;
import si.valrinia.POS_local.common.listview.TriConsumer;

/**
 * One saved invoice or delivery note in a list: number, date, buyer, total, payment method,
 * fiscalized and exported marks. A tap selects it.
 */
public class Order_ListView_Item implements IListViewItem_View<OrderViewModel> {
    OrderViewModel item;
    Context ctx;
    View layout;
    TriConsumer<IListViewItem_View<OrderViewModel>, Integer, View> onClick;

    public Order_ListView_Item(Context ctx, OrderViewModel item, TriConsumer<IListViewItem_View<OrderViewModel>, Integer, View> onClick) {
        this.ctx = ctx;
        this.item = item;
        this.onClick = onClick;
    }

    @Override
    public View set(int position, View recycle, ViewGroup parent) {
        // A fresh view is inflated on every call and the recycled one is ignored; layout must be
        // set here before paintPurple or paintWhite run.
        View view = ViewGroup.inflate(ctx, R.layout.listviewitem_order, null);
        layout = view;
        // A leading minus marks a delivery note, and the minus is cut off for display, so "-15"
        // shows as "Dobavnica 15".
        boolean dobavnica = item.getInvoiceNumber().startsWith("-");
        ((TextView) view.findViewById(R.id.tvOrderNumber)).setText((dobavnica ? "Dobavnica " + item.getInvoiceNumber().substring(1) : "Račun " + item.getInvoiceNumber()) + (item.getIsStornoInvoice() ? " (storno)" : ""));
        ((TextView) view.findViewById(R.id.tvOrderDate)).setText(item.getDateString() + "  " + item.getPaymentMethod());
        ((TextView) view.findViewById(R.id.tvOrderBuyer)).setText(item.getBuyer());
        ((TextView) view.findViewById(R.id.tvOrderTotal)).setText(item.getTotal());
        // Only invoices get a fiscal status, read from the EOR: null or empty means not
        // fiscalized. Delivery notes show just the export mark.
        String fiscal = dobavnica ? "" : (item.getEor() == null || item.getEor().isEmpty() ? "Ni fiskaliziran, " : "Fiskaliziran, ");
        ((TextView) view.findViewById(R.id.tvOrderStatus)).setText(fiscal + (item.getExported() ? "izvožen" : "ni izvožen"));
        view.setOnClickListener(v -> onClick.accept(this, position, v));
        return view;
    }

    @Override
    public void paintPurple() {
        layout.setBackground(GGlobals.getPurplebackBlueStroke(ctx));
    }

    @Override
    public void paintWhite() {
        layout.setBackground(GGlobals.getWhiteback(ctx));
    }

    @Override
    public OrderViewModel getItem() {
        return item;
    }
}
