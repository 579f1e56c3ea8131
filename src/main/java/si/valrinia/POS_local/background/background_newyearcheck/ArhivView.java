/*
 * Binds an archive activity's views. The list adapter gets the current page of orders, and each
 * button passes its click to a method of the activity, which owns paging, printing and export.
 * setupGui must run after the layout is set and before restartListView, which needs the adapter
 * that setupGui creates.
 */
package si.valrinia.POS_local.background.background_newyearcheck;

import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.common.listview.TaxphoneListViewAdapter;

/**
 * The archive list in the layout the activity set: one page of orders, the counter, paging,
 * print and export buttons (a long press exports the whole page).
 */
class ArhivView {
    ArhivBaseActivity activity;
    List<OrderViewModel> items;
    boolean multiselect;
    TextView orderCounter;
    TaxphoneListViewAdapter<OrderViewModel> adapter;

    ArhivView(ArhivBaseActivity activity, List<OrderViewModel> items, boolean multiselect) {
        this.activity = activity;
        this.items = items;
        this.multiselect = multiselect;
    }

    void setupGui() {
        orderCounter = activity.findViewById(R.id.arhivOrderCounter);
        // The null third argument and the multiselect flag are passed straight to the adapter.
        adapter = new TaxphoneListViewAdapter<>(items, activity, null, multiselect);
        ((ListView) activity.findViewById(R.id.arhivListView)).setAdapter(adapter);
        activity.findViewById(R.id.arhivPrevPage).setOnClickListener(v -> activity.onPrevPage());
        activity.findViewById(R.id.arhivNextPage).setOnClickListener(v -> activity.onNextPage());
        activity.findViewById(R.id.arhivPrintButton).setOnClickListener(v -> activity.onPrintButtonClick());
        activity.findViewById(R.id.arhivExportButton).setOnClickListener(v -> activity.onExportButtonClick());
        activity.findViewById(R.id.arhivExportButton).setOnLongClickListener(v -> {
            activity.onExportButtonLongClick();
            // Returning true consumes the long press, so the ordinary click export does not also
            // fire.
            return true;
        });
        activity.findViewById(R.id.exportBackButton).setOnClickListener(v -> activity.finish());
    }

    /**
     * Puts a new page of orders into the existing adapter; restart and then notifyDataSetChanged
     * redraw the list.
     */
    void restartListView(List<OrderViewModel> items) {
        adapter.setItems(items);
        adapter.restart();
        adapter.notifyDataSetChanged();
    }
}
