/*
 * Builds the Z report screen: sets the layout, fills the list view from the given reports through
 * a shared adapter, and routes the print button to the activity.
 */
package si.valrinia.POS_local.obracun;

import android.widget.ListView;

import java.util.List;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.listview.TaxphoneListViewAdapter;

/**
 * The Z list: one selectable row per stored Z report and a print button.
 */
class ZObracunActivityView {
    ZObracunActivity activity;
    List<Obracun> items;
    TaxphoneListViewAdapter<Obracun> adapter;

    ZObracunActivityView(ZObracunActivity activity, List<Obracun> items) {
        this.activity = activity;
        this.items = items;
    }

    void setupGui() {
        activity.setContentView(R.layout.activity_zobracun);
        // The adapter receives the same list object, so the rows reflect that list.
        adapter = new TaxphoneListViewAdapter<>(items, activity, null, false);
        ((ListView) activity.findViewById(R.id.zObracunListView)).setAdapter(adapter);
        // A click only calls back into the activity; which report gets printed is decided there.
        activity.findViewById(R.id.zObracunPrintButton).setOnClickListener(v -> activity.onPrintButtonClick());
    }
}
