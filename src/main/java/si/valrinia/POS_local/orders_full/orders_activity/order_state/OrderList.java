package si.valrinia.POS_local.orders_full.orders_activity.order_state;

import java.util.ArrayList;

import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.Partner;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Uvodni;

/**
 * One table's order list (stored as JSON): the article rows, the header they are read with, the
 * intro text and the buyer.
 */
public class OrderList {
    private ArrayList<Row> orderList = new ArrayList<>();
    private Row headerRow;
    private Uvodni uvodni;
    private Partner partner;

    public OrderList(Row headerRow) {
        this.headerRow = headerRow;
    }

    public ArrayList<Row> getOrderList() {
        return orderList;
    }

    public Row getHeaderRow() {
        return headerRow;
    }

    public Uvodni getUvodni() {
        return uvodni;
    }

    public void setUvodni(Uvodni uvodni) {
        this.uvodni = uvodni;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }
}
