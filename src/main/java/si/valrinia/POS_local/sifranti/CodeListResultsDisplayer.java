/*
 * Builds a table view from rows: a one-row title `DllTable` with a vertical `ScrollView` holding
 * the data `DllTable` added beneath it, all wrapped in a `HorizontalScrollView`. Both tables share
 * the same column widths and row-selected callback. When data rows are given, it also hooks a
 * scroll listener onto the activity's form scroll view. The listener logs when scrolling passes
 * 80% of the range. Each call replaces the listener a previous call registered. With null
 * `dataRows` only the title row is shown.
 */
package si.valrinia.POS_local.sifranti;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.DllTable;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

public class CodeListResultsDisplayer {

    private final Context context;
    private boolean selectMulti;
    /**
     * Passed unchanged to both tables and through them to every row renderer.
     */
    private Callable<Integer> OnRowSelectedCallback;

    static final String TAG = "OrdersResultsDisplayer";
    /**
     * Kept across calls so the next `fillTable` can detach the listener it registered before
     * adding a new one; otherwise listeners would pile up on the same scroll view.
     */
    ViewTreeObserver.OnScrollChangedListener listener = null;

    public CodeListResultsDisplayer(boolean selectMulti, Context context, Callable<Integer> OnRowSelectedCallback){
        this.selectMulti = selectMulti;
        this.context = context;
        this.OnRowSelectedCallback = OnRowSelectedCallback;
    }

    public HorizontalScrollView fillTable(ArrayList<Row> dataRows, Row columnTitleRow, ArrayList<Integer> columnWidths) {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        ArrayList<Row> headerRow = new ArrayList<>();
        headerRow.add(columnTitleRow);
        DllTable columnTitleTable = new DllTable(context, false, headerRow,
                columnWidths, this.OnRowSelectedCallback);

        ScrollView rootScrollView = new ScrollView(context);

        DllTable mainDataTable;
        if (dataRows != null) {
            Log.d("dataRows", "dataRows" + dataRows);
            mainDataTable = new DllTable(context, false, dataRows,
                    columnWidths, this.OnRowSelectedCallback);
            rootScrollView.addView(mainDataTable);

            // Requires `context` to be an `Activity` whose layout holds `Form_ScrollView_Data`
            // whenever `dataRows` is non-null.
            ScrollView formScrollView = ((Activity)context).findViewById(R.id.Form_ScrollView_Data);
            if (listener != null)
                formScrollView.getViewTreeObserver().removeOnScrollChangedListener(listener);
            if (formScrollView != null) {
                listener = new ViewTreeObserver.OnScrollChangedListener() {
                    // Latches so "AT THE BOTTOM" is logged once per crossing. It resets only after
                    // scrolling back above the threshold, 80% of the scroll range (content height
                    // less the view's height), e.g. a range of 1000 gives threshold 800.
                    boolean isBottom = false;
                    @Override
                    public void onScrollChanged()
                    {
                        if (!isBottom) {
                            if (formScrollView.getScrollY() > (formScrollView.getChildAt(0).getHeight() - formScrollView.getHeight()) * 0.8) {
                                isBottom = true;
                                Log.d(TAG, "AT THE BOTTOM");
                            }
                        }
                        else {
                            if (formScrollView.getScrollY() < (formScrollView.getChildAt(0).getHeight() - formScrollView.getHeight()) * 0.8) {
                                isBottom = false;
                            }
                        }
                    }
                };
                formScrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
            }

        }

        // The scroll view becomes an extra child after the title row, so title and data scroll
        // together horizontally while only the data scrolls vertically.
        columnTitleTable.addView(rootScrollView);
        horizontalScrollView.addView(columnTitleTable);
        return horizontalScrollView;
    }
}
