/*
 * Shows one page of the touchscreen as a grid with the footer row under it. Every page change goes
 * through showPage, which redirects pages that cannot be shown and replaces the grid and footer.
 * Grid taps come back through onClick, with the page as instanceId. A table tap sets the current
 * table, a group tap records the group's position and column count, and an article tap adds the
 * article to the current table's order list. The LIST page starts OrdersActivity and closes this
 * one.
 */
package si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.full_activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.MySimplePositiveDialog;
import si.valrinia.POS_local.common.elements_fragment.DataFactory;
import si.valrinia.POS_local.common.elements_fragment.ElementsGrid;
import si.valrinia.POS_local.common.elements_fragment.pojos.Table;
import si.valrinia.POS_local.common.elements_fragment.pojos.TableButton;
import si.valrinia.POS_local.data.persistent.GPersistentCurrentTable;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.persistent.PersistentMap;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.orders_full.layouts.FourButtonsLayout;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreTableColors_TableCursor;

/**
 * Touchscreen: tables, the groups of the imported touchscreen and a group's articles; the footer
 * pages are the FourButtonsLayout numbers (3 opens the order list).
 */
public class FullOrdersActivity extends AppCompatActivity
        implements ElementsGrid.ElementsGridEvents, FourButtonsLayout.OnFourButtonsClickListener {
    /**
     * These match the FourButtonsLayout button indices, so a footer click can be passed straight
     * to showPage.
     */
    public static final int TABLES = 0, GROUPS = 1, ARTICLES = 2, LIST = 3;
    /**
     * PersistentMap key of the table-name map that onLongClick writes and tables() reads.
     */
    public static final String TABLE_NAMES = "TABLE_IDX_TO_TABLE_NAME2";

    // Position of the chosen group in DataFactory.getItemTypes(), and its column count
    int group = -1;
    int groupColumns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_orders);
        showPage(getIntent().getIntExtra("destinationFragment", TABLES));
    }

    protected boolean isTrimmed() {
        return false;
    }

    void showPage(int page) {
        // Tables are shown only when the string stored under this key is "true". Otherwise, or
        // when isTrimmed() is true, a request for TABLES falls back to GROUPS.
        boolean tablesOn = GPersistentString.Get("NACINPLACILAVKLOPIMIZE").equals("true");
        if (page == TABLES && (!tablesOn || isTrimmed()))
            page = GROUPS;
        // group stays -1 until a group is tapped, so ARTICLES before that shows GROUPS instead.
        if (page == ARTICLES && group < 0)
            page = GROUPS;
        // LIST draws nothing here: it opens the order list and finishes this activity.
        if (page == LIST) {
            openOrders();
            return;
        }
        ((TextView) findViewById(R.id.touchTitle)).setText("Seznam " + GPersistentCurrentTable.Get());

        ElementsGrid grid;
        int width = getResources().getDisplayMetrics().widthPixels;
        // page is the argument that onClick later compares instanceId with. Tables use 4 columns,
        // groups 3, and articles the column count taken from the tapped group.
        if (page == TABLES)
            grid = new ElementsGrid(this, page, this, tables(), 4, width, 20, false, "");
        else if (page == GROUPS)
            grid = new ElementsGrid(this, page, this, DataFactory.getItemTypes(), 3, width, 18, isTrimmed(), "Seznam");
        else
            grid = new ElementsGrid(this, page, this, DataFactory.getItems(group + ""), groupColumns, width, 16, isTrimmed(), "Nazaj");
        grid.render();
        LinearLayout dock = findViewById(R.id.touchGridDock);
        // Clearing both docks first makes each showPage replace the previous grid and footer
        // instead of stacking them.
        dock.removeAllViews();
        dock.addView(grid);

        LinearLayout footer = findViewById(R.id.touchFooterDock);
        footer.removeAllViews();
        // Without a footer, the grid's last button does the navigation (onClick with i == -1).
        if (!isTrimmed())
            footer.addView(new FourButtonsLayout(this, this, page));
    }

    /** The tables, in their TABLE_COLOR colour and with their user names. */
    ArrayList<Table> tables() {
        Map<String, String> colors = PersistentMap.Get(StoreTableColors_TableCursor.TABLE_COLOR);
        Map<String, String> names = PersistentMap.Get(TABLE_NAMES);
        ArrayList<Table> tables = new ArrayList<>();
        for (Table t : DataFactory.getTables()) {
            // Either map may be absent, and then the table keeps its own colour and text. Both
            // maps are looked up by the table's original text.
            String color = colors == null ? null : colors.get(t.getText());
            String name = names == null ? null : names.get(t.getText());
            tables.add(new Table(color != null ? color : t.getBgColor(), name != null ? name : t.getText(),
                    t.getTextColor(), t.getBadge(), t.getTag(), t.getValue(), null));
        }
        return tables;
    }

    void openOrders() {
        Intent intent = new Intent(this, OrdersActivity.class);
        intent.putExtra("istrimmed", isTrimmed());
        // FLAG_ACTIVITY_CLEAR_TOP reuses an OrdersActivity already in the task by closing the
        // activities above it. finish then removes this screen, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFooterButtonClick(int buttonId) {
        showPage(buttonId);
    }

    @Override
    public void onClick(int instanceId, Table entry, TableButton item, int i) {
        if (i == -1) {
            // The last button of the trimmed screen: from the groups to the list, else back
            showPage(instanceId == GROUPS ? LIST : GROUPS);
        } else if (instanceId == TABLES) {
            GPersistentCurrentTable.Set(i);
            showPage(GROUPS);
        } else if (instanceId == GROUPS) {
            group = i;
            // The group's value must be an integer string, or parseInt throws. Values of 0 or
            // below still give one column: "0" becomes 1, while "4" stays 4.
            groupColumns = Math.max(1, Integer.parseInt(entry.getValue()));
            showPage(ARTICLES);
        } else {
            try {
                // Any exception from the lookup or the add ends in the warning dialog, and no
                // toast is shown.
                GGlobals.tableCursorFactoryCreate().addArticleOnOrderList(GGlobals.barkodaToRow(entry.getValue()));
                Toast.makeText(this, entry.getText() + " dodan na seznam " + GPersistentCurrentTable.Get(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Utility.showWarningDialog(this, "Artikla " + entry.getValue() + " ni v šifrantu Artiklov!");
            }
        }
    }

    @Override
    public void onLongClick(int instanceId, Table entry, TableButton item, int i) {
        if (instanceId != TABLES)
            return;
        new MySimplePositiveDialog(this, "Ime mize " + i, 1, name -> {
            Map<String, String> names = PersistentMap.Get(TABLE_NAMES);
            if (names == null)
                names = new HashMap<>();
            // A blank name deletes the entry, so tables() falls back to the table's own text;
            // otherwise the trimmed name is stored under key i.
            if (name.trim().isEmpty())
                names.remove(i + "");
            else
                names.put(i + "", name.trim());
            PersistentMap.Set(TABLE_NAMES, names);
            showPage(TABLES);
        }).show();
    }

    @Override
    public void onDoubleTap(int instanceId, Table entry, TableButton item, int i) {
    }

    @Override
    public void afterInitialize(int instanceId, Table entry, TableButton item, int i) {
    }
}
