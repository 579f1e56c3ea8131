/*
 * Implements ITableCursor over one persistent string per table. Every method loads the stored
 * OrderList, reads or changes it, and writes it back at once, so the cursor caches nothing. Adding
 * a row, or setting a partner or intro text, creates the list with the global article header;
 * clearing writes "" again. The static helpers locate the price, quantity and discount columns
 * through the list's header and compute line and list totals.
 */
package si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.function.ToIntFunction;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Uvodni;

/**
 * A table's OrderList kept as JSON under "ORDERLIST_<table>": read on every call, written after
 * every change, so each new cursor sees the same list.
 */
public class StoreOrder_TableCursor implements ITableCursor {

    static final String KEY = "ORDERLIST_";
    private final int table;

    public StoreOrder_TableCursor(int table) throws Exception {
        this.table = table;
    }

    @Override
    public int getTable() {
        return table;
    }

    private OrderList load() {
        String json = GPersistentString.Get(KEY + table);
        // The empty string stands for no list, and callers then get null.
        return json.isEmpty() ? null : new Gson().fromJson(json, OrderList.class);
    }

    private void save(OrderList orderList) {
        // null is written as "", which load reads back as null.
        GPersistentString.Set(KEY + table, orderList == null ? "" : new Gson().toJson(orderList));
    }

    private OrderList loadOrCreate() {
        OrderList orderList = load();
        // A new list takes GGlobals.sifrantArtiklovHeaderRow as its header. The header is stored
        // with the list, so later reads use the one in place when the list was created.
        return orderList != null ? orderList : new OrderList(GGlobals.sifrantArtiklovHeaderRow);
    }

    /**
     * The row at index unless it is missing or a separator.
     */
    private static Row article(OrderList orderList, int index) {
        // Out-of-range indices and separator rows give null, so the setters never edit a
        // separator.
        if (orderList == null || index < 0 || index >= orderList.getOrderList().size())
            return null;
        Row row = orderList.getOrderList().get(index);
        return isSeparation(row) ? null : row;
    }

    private static String cell(Row row, int i) {
        return i < 0 || i >= row.columns.size() || row.columns.get(i).getValue() == null ? "" : row.columns.get(i).getValue();
    }

    public static boolean isSeparation(Row row) {
        // The row must have a first column with a non-null value.
        return row.columns.get(0).getValue().equals("SEPARATION");
    }

    /**
     * "Cena z davkom", else the first column whose name starts with "Cena".
     */
    public static int priceColumn(Row header) {
        int i = OrderListHelper.IndexOf(header, "Cena z davkom", OrderListHelper.BY_NAME);
        // Returns -1 when neither name matches; price then gives "" and setPrice changes nothing.
        return i >= 0 ? i : OrderListHelper.IndexOf(header, "Cena", OrderListHelper.BY_PREFIX);
    }

    /**
     * column gives the cell's index in the list's header row.
     */
    private void setCell(int index, ToIntFunction<Row> column, String value) {
        OrderList orderList = load();
        Row row = article(orderList, index);
        // The column is looked up only for a real article row. i < 0 covers both an absent row and
        // an absent column, and the list is saved only after a change.
        int i = row == null ? -1 : column.applyAsInt(orderList.getHeaderRow());
        if (i < 0)
            return;
        row.columns.get(i).setValue(value);
        save(orderList);
    }

    @Override
    public Partner getPartner() {
        OrderList orderList = load();
        return orderList == null ? null : orderList.getPartner();
    }

    @Override
    public void setPartner(Partner partner) {
        OrderList orderList = load();
        // This avoids creating an empty list just to store a null partner.
        if (orderList == null && partner == null)
            return;
        orderList = orderList != null ? orderList : loadOrCreate();
        orderList.setPartner(partner);
        save(orderList);
    }

    @Override
    public OrderList getCurrentOrderList() {
        return load();
    }

    @Override
    public ArrayList<Row> getOrderList() {
        OrderList orderList = load();
        return orderList == null ? new ArrayList<>() : orderList.getOrderList();
    }

    @Override
    public void addArticleOnOrderList(Row row) {
        OrderList orderList = loadOrCreate();
        orderList.getOrderList().add(row);
        save(orderList);
    }

    @Override
    public void addArticleOnOrderList(Row row, int position) {
        OrderList orderList = loadOrCreate();
        ArrayList<Row> rows = orderList.getOrderList();
        // With 3 rows, position 2 inserts at index 2, after the selected row 2. Position 0, a
        // negative position or one above 3 appends.
        rows.add(position <= 0 || position > rows.size() ? rows.size() : position, row);
        save(orderList);
    }

    @Override
    public void clearOrderList() {
        // Deletes the whole list, with its partner and intro text.
        save(null);
    }

    @Override
    public void removeArticleFromOrderList(int index) {
        OrderList orderList = load();
        // Unlike the setters, this also removes separator rows.
        if (orderList == null || index < 0 || index >= orderList.getOrderList().size())
            return;
        orderList.getOrderList().remove(index);
        save(orderList);
    }

    @Override
    public void setDiscount(int index, String discount) {
        // Discount and comment need an exact column name; the quantity needs only the "Koli"
        // prefix.
        setCell(index, header -> OrderListHelper.IndexOf(header, "Popust", OrderListHelper.BY_NAME), discount);
    }

    @Override
    public void setAmount(int index, String amount) {
        setCell(index, header -> OrderListHelper.IndexOf(header, "Koli", OrderListHelper.BY_PREFIX), amount);
    }

    @Override
    public void setPrice(int index, String price) {
        setCell(index, StoreOrder_TableCursor::priceColumn, price);
    }

    @Override
    public void setComment(int index, String comment) {
        setCell(index, header -> OrderListHelper.IndexOf(header, "Komentar", OrderListHelper.BY_NAME), comment);
    }

    @Override
    public void setUvodniTekst(Uvodni uvodni) {
        OrderList orderList = load();
        if (orderList == null && uvodni == null)
            return;
        orderList = orderList != null ? orderList : loadOrCreate();
        orderList.setUvodni(uvodni);
        save(orderList);
    }

    @Override
    public Uvodni getUvodniTekst() {
        OrderList orderList = load();
        return orderList == null ? null : orderList.getUvodni();
    }

    public static String price(Row row, Row header) {
        return cell(row, priceColumn(header));
    }

    /**
     * price x quantity x (100 - discount) / 100, numbers written as "1.234,56".
     */
    public static BigDecimal lineTotal(Row row, Row header) {
        // Price 10, quantity 2 and discount 10 give 10 × 2 × 90 / 100 = 18. The line total is not
        // rounded.
        BigDecimal discount = GGlobals.parseItemPrice(OrderListHelper.GetValue_ByColumnNamePrefix(row, header, "Popust"));
        return GGlobals.parseItemPrice(price(row, header))
                .multiply(GGlobals.parseItemPrice(OrderListHelper.GetValue_ByColumnNamePrefix(row, header, "Koli")))
                .multiply(BigDecimal.valueOf(100).subtract(discount))
                .divide(BigDecimal.valueOf(100));
    }

    /**
     * Sum of the articles' line totals, rounded to cents.
     */
    @Override
    public BigDecimal getSumOfArticlesOnOrderList() throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        OrderList orderList = load();
        if (orderList != null) {
            for (Row row : orderList.getOrderList()) {
                // Separator rows carry no amount and are skipped.
                if (!isSeparation(row))
                    sum = sum.add(lineTotal(row, orderList.getHeaderRow()));
            }
        }
        // Rounds once, after summing. Two lines of 0.125 give 0.25, whereas rounding each line
        // first would give 0.26.
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public BigDecimal getTotalKolicinaOfArticlesOnOrderList() throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        OrderList orderList = load();
        // No list gives a total of 0, the same as an empty one.
        if (orderList == null)
            return total;
        for (Row row : orderList.getOrderList()) {
            // Quantities are parsed like prices and summed without rounding.
            if (!isSeparation(row))
                total = total.add(GGlobals.parseItemPrice(OrderListHelper.GetValue_ByColumnNamePrefix(row, orderList.getHeaderRow(), "Koli")));
        }
        return total;
    }
}
