/*
 * Wraps another table cursor and forwards every call to it unchanged. Only the four calls that
 * add, remove or clear rows follow up with updateColor. It reads the persisted colour map, sets or
 * drops this table's entry from the row count the inner cursor now reports, and writes the whole
 * map back. Discount, amount, price, comment and header-text changes leave the row count alone, so
 * they skip the map write.
 */
package si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import si.valrinia.POS_local.data.persistent.PersistentMap;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Uvodni;

/**
 * Passes every call to the inner cursor; after a change it marks the table in the "TABLE_COLOR"
 * map (table index to colour) as occupied while its list has rows, and unmarks it when empty.
 */
public class StoreTableColors_TableCursor implements ITableCursor {

    public static final String TABLE_COLOR = "TABLE_COLOR";
    public static final String OCCUPIED_COLOR = "#FFB74D";

    private final ITableCursor inner;

    public StoreTableColors_TableCursor(ITableCursor inner) throws Exception {
        this.inner = inner;
    }

    /**
     * Does a read-modify-write of the whole map on each change. A missing map starts empty, the
     * key is the table index as text, and the map is stored again even when nothing changed.
     * Example: the first article on table 3 stores "3" -> "#FFB74D"; removing its last row or
     * clearing the list deletes "3".
     */
    private void updateColor() {
        Map<String, String> colors = PersistentMap.Get(TABLE_COLOR);
        if (colors == null)
            colors = new HashMap<>();
        String table = String.valueOf(inner.getTable());
        if (inner.getOrderList().isEmpty())
            colors.remove(table);
        else
            colors.put(table, OCCUPIED_COLOR);
        PersistentMap.Set(TABLE_COLOR, colors);
    }

    @Override
    public int getTable() {
        return inner.getTable();
    }

    @Override
    public Partner getPartner() {
        return inner.getPartner();
    }

    @Override
    public void setPartner(Partner partner) {
        inner.setPartner(partner);
    }

    @Override
    public OrderList getCurrentOrderList() {
        return inner.getCurrentOrderList();
    }

    @Override
    public ArrayList<Row> getOrderList() {
        return inner.getOrderList();
    }

    @Override
    public void addArticleOnOrderList(Row row) {
        // The inner cursor must finish the change first, because updateColor reads the list the
        // inner cursor then holds.
        inner.addArticleOnOrderList(row);
        updateColor();
    }

    @Override
    public void addArticleOnOrderList(Row row, int position) {
        inner.addArticleOnOrderList(row, position);
        updateColor();
    }

    @Override
    public void clearOrderList() {
        inner.clearOrderList();
        updateColor();
    }

    @Override
    public void removeArticleFromOrderList(int index) {
        inner.removeArticleFromOrderList(index);
        updateColor();
    }

    @Override
    public void setDiscount(int index, String discount) {
        inner.setDiscount(index, discount);
    }

    @Override
    public void setAmount(int index, String amount) {
        inner.setAmount(index, amount);
    }

    @Override
    public void setPrice(int index, String price) {
        inner.setPrice(index, price);
    }

    @Override
    public void setComment(int index, String comment) {
        inner.setComment(index, comment);
    }

    @Override
    public void setUvodniTekst(Uvodni uvodni) {
        inner.setUvodniTekst(uvodni);
    }

    @Override
    public Uvodni getUvodniTekst() {
        return inner.getUvodniTekst();
    }

    @Override
    public BigDecimal getSumOfArticlesOnOrderList() throws Exception {
        return inner.getSumOfArticlesOnOrderList();
    }

    @Override
    public BigDecimal getTotalKolicinaOfArticlesOnOrderList() throws Exception {
        return inner.getTotalKolicinaOfArticlesOnOrderList();
    }
}
