package si.valrinia.POS_local.orders_full.orders_activity.ol_renderers;

import android.widget.LinearLayout;

import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;

/**
 * Draws the order list into parent (a ListView as its child 0) and keeps the row selection.
 * Row indices are 1-based.
 */
public interface IOrderListRenderer {
    void renderOrderListTable(LinearLayout parent, ITableCursor cursor, ItemSelectedListener listener, int firstVisiblePos, int yOffset);

    /**
     * The selected rows, ascending.
     */
    Integer[] getOrderIndicesArray();

    /**
     * The highest selected row, 0 when none.
     */
    int getSelectedOrderIndex();

    /**
     * Shows the current selection; must not call the listener.
     */
    void onOrderListTableRowSelected();

    void selectRowZeroTable();
}
