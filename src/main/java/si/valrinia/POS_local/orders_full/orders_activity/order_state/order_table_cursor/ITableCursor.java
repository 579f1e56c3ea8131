package si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor;

import java.math.BigDecimal;
import java.util.ArrayList;

import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Uvodni;

/**
 * The order list of one table. Indices are 0-based; every change is stored at once.
 */
public interface ITableCursor {
    int getTable();

    Partner getPartner();

    void setPartner(Partner partner);

    /**
     * null when the table has no list.
     */
    OrderList getCurrentOrderList();

    /**
     * Never null.
     */
    ArrayList<Row> getOrderList();

    void addArticleOnOrderList(Row row);

    /**
     * Inserts at position (clamped), i.e. after the 1-based selected row.
     */
    void addArticleOnOrderList(Row row, int position);

    void clearOrderList();

    void removeArticleFromOrderList(int index);

    void setDiscount(int index, String discount);

    void setAmount(int index, String amount);

    void setPrice(int index, String price);

    void setComment(int index, String comment);

    void setUvodniTekst(Uvodni uvodni);

    Uvodni getUvodniTekst();

    BigDecimal getSumOfArticlesOnOrderList() throws Exception;

    BigDecimal getTotalKolicinaOfArticlesOnOrderList() throws Exception;
}
