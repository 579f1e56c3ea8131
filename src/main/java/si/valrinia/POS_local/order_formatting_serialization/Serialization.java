package si.valrinia.POS_local.order_formatting_serialization;

import com.google.gson.Gson;

import java.util.ArrayList;

import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * Plain-text snapshot of an order list kept as an order's content.
 */
public class Serialization {

    /**
     * JSON {"header":..,"rows":[..],"partner":..}; partnerRow may be null.
     */
    public static String simpleSerializeOrderList(OrderList list, Row partnerRow) {
        Snapshot s = new Snapshot();
        if (list != null) {
            s.header = list.getHeaderRow();
            s.rows = list.getOrderList();
        }
        s.partner = partnerRow;
        return new Gson().toJson(s);
    }

    private static class Snapshot {
        Row header;
        ArrayList<Row> rows;
        Row partner;
    }
}
