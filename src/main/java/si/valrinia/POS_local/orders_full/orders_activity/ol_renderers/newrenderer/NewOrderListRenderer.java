/*
 * Draws a table cursor's order list as a ListView with a freshly built view per row, and keeps the
 * selection as a set of 1-based row indices. renderOrderListTable reads the rows and header from
 * the cursor, moves the selection to a newly inserted row and installs the adapter. Taps go
 * through onTap, which updates the selection before the caller's listener runs.
 * onOrderListTableRowSelected redraws the rows so their backgrounds follow the selection.
 */
package si.valrinia.POS_local.orders_full.orders_activity.ol_renderers.newrenderer;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.orders_full.orders_activity.ol_renderers.IOrderListRenderer;
import si.valrinia.POS_local.orders_full.orders_activity.ol_renderers.ItemSelectedListener;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreOrder_TableCursor;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * The order list as a ListView: name, quantity x price, discount, line total and comment; a
 * separator row as a rule. A tap selects only that row; a double tap adds it to (or takes it out
 * of) the rows selected before. A newly added row becomes the selection.
 */
public class NewOrderListRenderer implements IOrderListRenderer {

    /**
     * Two taps on the same row less than this many uptime milliseconds apart count as a double
     * tap.
     */
    static final long DOUBLE_TAP_MS = 400;

    private final Context context;
    private final Callable<Integer> onRowSelected;
    private final Callable<Integer> onRowDoubleClicked;

    /**
     * TreeSet keeps the indices ascending, as getOrderIndicesArray returns them.
     */
    private TreeSet<Integer> selected = new TreeSet<>();
    private TreeSet<Integer> selectedBeforeTap = new TreeSet<>();
    /**
     * The last row given a single tap; 0 means none, since rows start at 1.
     */
    private int lastTapped = 0;
    private long lastTapTime = 0;
    /**
     * The rows as last drawn, to find a newly added one.
     */
    private ArrayList<String> lastKeys;
    private ArrayList<Row> rows = new ArrayList<>();
    private Row header;
    private BaseAdapter adapter;

    /**
     * The callbacks, when given, run after a tap or a double tap.
     */
    public NewOrderListRenderer(Context context, Callable<Integer> onRowSelected, Callable<Integer> onRowDoubleClicked) {
        this.context = context;
        this.onRowSelected = onRowSelected;
        this.onRowDoubleClicked = onRowDoubleClicked;
    }

    @Override
    public void renderOrderListTable(LinearLayout parent, ITableCursor cursor, ItemSelectedListener listener, int firstVisiblePos, int yOffset) {
        // With StoreOrder_TableCursor, each getCurrentOrderList call parses the stored JSON again,
        // so rows and header come from two separate reads.
        rows = cursor.getCurrentOrderList() == null ? new ArrayList<>() : cursor.getCurrentOrderList().getOrderList();
        header = cursor.getCurrentOrderList() == null ? null : cursor.getCurrentOrderList().getHeaderRow();
        ArrayList<String> keys = new ArrayList<>();
        // Each row's Gson JSON serves as its comparison key, so a row with changed cells counts as
        // different.
        for (Row row : rows)
            keys.add(new Gson().toJson(row));
        // Only a list longer than last time moves the selection; the first render and removals
        // leave it alone.
        if (lastKeys != null && keys.size() > lastKeys.size()) {
            int added = 0;
            // Finds the first position where the old and new keys differ. With 3 old rows and a
            // row appended, all 3 match, added is 3 and row 4 is selected. With a row inserted at
            // index 1, the loop stops at 1 and row 2 is selected.
            while (added < lastKeys.size() && keys.get(added).equals(lastKeys.get(added)))
                added++;
            selected.clear();
            selected.add(added + 1);
        }
        // Drops indices past the end after removals: with 4 rows left, a selection of {5} becomes
        // empty.
        selected.removeIf(i -> i > rows.size());
        lastKeys = keys;

        ListView listView = new ListView(context);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rowView(position);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((p, view, position, id) -> {
            onTap(position + 1);
            // Runs after onTap, so the listener sees the updated selection.
            listener.onItemSelected();
        });
        // Inserted as child 0 of parent, where the interface expects the ListView.
        parent.addView(listView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setSelectionFromTop(firstVisiblePos, yOffset);
    }

    private void onTap(int index) {
        long now = SystemClock.uptimeMillis();
        // Row 3 tapped at 1000 ms and again at 1300 ms: it is the same row and 300 < 400, so this
        // is a double tap.
        boolean doubleTap = index == lastTapped && now - lastTapTime < DOUBLE_TAP_MS;
        if (doubleTap) {
            // Starts from the selection before the first of the two taps, because that tap already
            // replaced it with the single row.
            selected = new TreeSet<>(selectedBeforeTap);
            // Toggles the row: with {1,5} before, a double tap on 3 gives {1,3,5}, and a double
            // tap on 5 gives {1}.
            if (!selected.remove(index))
                selected.add(index);
            // Resetting to 0 makes a third quick tap on the same row a new single tap, not another
            // toggle.
            lastTapped = 0;
        } else {
            selectedBeforeTap = new TreeSet<>(selected);
            selected.clear();
            selected.add(index);
            lastTapped = index;
        }
        lastTapTime = now;
        try {
            // A failing callback is swallowed, so the listener call still happens.
            Callable<Integer> callback = doubleTap ? onRowDoubleClicked : onRowSelected;
            if (callback != null)
                callback.call();
        } catch (Exception ignored) {
        }
    }

    private View rowView(int position) {
        Row row = rows.get(position);
        boolean isSelected = selected.contains(position + 1);
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.VERTICAL);
        line.setPadding(12, 8, 12, 8);
        line.setBackground(isSelected ? GGlobals.getPurplebackBlueStroke(context) : GGlobals.getWhitebackBlueStroke(context));
        if (StoreOrder_TableCursor.isSeparation(row)) {
            line.addView(text("────────", Gravity.CENTER));
            return line;
        }
        String name = OrderListHelper.GetValue_ByColumnNamePrefix(row, header, "Naziv");
        String discount = OrderListHelper.GetValue_ByColumnNamePrefix(row, header, "Popust");
        String comment = OrderListHelper.GetValue_ByColumnNamePrefix(row, header, "Komentar");
        LinearLayout top = new LinearLayout(context);
        // When there is no Naziv text and the row has a second column, that column's value stands
        // in as the name.
        TextView nameView = text(name.isEmpty() && row.columns.size() > 1 ? row.columns.get(1).getValue() : name, Gravity.START);
        top.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        top.addView(text(String.format("%.2f €", StoreOrder_TableCursor.lineTotal(row, header)), Gravity.END));
        line.addView(top);
        // Quantity "2", price "3,50" and discount "10" give "2 x 3,50   -10%". An empty discount
        // or "0" adds nothing.
        String details = OrderListHelper.GetValue_ByColumnNamePrefix(row, header, "Koli") + " x "
                + StoreOrder_TableCursor.price(row, header)
                + (discount.isEmpty() || discount.equals("0") ? "" : "   -" + discount + "%");
        line.addView(text(details, Gravity.START));
        if (!comment.isEmpty())
            line.addView(text("(" + comment + ")", Gravity.START));
        return line;
    }

    private TextView text(String s, int gravity) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.BLACK);
        t.setTextSize(18);
        t.setGravity(gravity);
        return t;
    }

    @Override
    public Integer[] getOrderIndicesArray() {
        return selected.toArray(new Integer[0]);
    }

    @Override
    public int getSelectedOrderIndex() {
        return selected.isEmpty() ? 0 : selected.last();
    }

    @Override
    public void onOrderListTableRowSelected() {
        // Reruns rowView for the visible rows, which recolours them, without calling the listener.
        // Before the first render it does nothing.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void selectRowZeroTable() {
        selected.clear();
        selected.add(1);
    }
}
