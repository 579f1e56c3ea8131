/*
 * Builds a new OrderViewModel from the current state of a table cursor and the issuing operater.
 * setAllValues copies the partner code, the header text fields, comment, payment method, formatted
 * total and current time, and serializes the order list into the content. It also keeps deepCopy
 * copies of each row and of the partner, while the header row is stored as the same object.
 */
package si.valrinia.POS_local.order_finishing;

import java.util.ArrayList;
import java.util.Date;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentCurrentTable;
import si.valrinia.POS_local.entry.ValriniaOperater;
import si.valrinia.POS_local.order_formatting_serialization.Serialization;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.Partner;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

public class OrderViewModelCreator {
    ITableCursor cursor;
    ValriniaOperater izstavljalec;
    public OrderViewModelCreator(ITableCursor cursor, ValriniaOperater izstavljalec){
        this.cursor = cursor;
        this.izstavljalec = izstavljalec;
    }
    public OrderViewModel setAllValues(String comment, String paymentMethod) throws Exception{
        OrderViewModel ovm = new OrderViewModel();
        Partner partner = cursor.getPartner();
        setBuyer(ovm, partner);
        // Without uvodniTekst the text and tax number become empty strings and isSI false, never
        // null.
        ovm.setUvodniTekst(cursor.getUvodniTekst()!= null ? cursor.getUvodniTekst().getText() : "");
        ovm.setTxtDavcnaSt(cursor.getUvodniTekst()!= null ? cursor.getUvodniTekst().getTxtDavcnaSt() : "");
        ovm.setIsSI(cursor.getUvodniTekst() != null ? cursor.getUvodniTekst().isSI() : false);
        ovm.setComment(comment);
        ovm.setIzstavljalecTaxnum(izstavljalec.taxnum);
        ovm.setIzstavljalecUsername(izstavljalec.username);
        ovm.setPaymentMethod(paymentMethod);
        // Two decimals plus the unit, with the default locale's separator: a sum of 12.5 gives
        // "12.50 EUR" or "12,50 EUR".
        ovm.setTotal(String.format("%.2f EUR", cursor.getSumOfArticlesOnOrderList()));
        ovm.setDate(new Date(System.currentTimeMillis()));
        setContent(ovm, partner);
        ovm.setExported(false);
        preserveOriginalList(cursor, ovm);
        return ovm;
    }
    private void setBuyer(OrderViewModel ovm, Partner partner){
        if(partner != null) {
            // An empty buyer is what SaveOrderFromCursorOperation treats as a missing buyer.
            ovm.setBuyer(partner.getSifra());
        }else ovm.setBuyer("");
    }
    private void setContent(OrderViewModel ovm, Partner partner){
        Row partnerRow = partner != null ? partner.getRow() : null;
        String content =
                Serialization.simpleSerializeOrderList(cursor.getCurrentOrderList(), partnerRow);
        // The current table value, wrapped in triple brackets, comes before the serialized rows;
        // table "5" gives "[[[5]]]" followed by the rows.
        ovm.setContent("[[[" + GPersistentCurrentTable.Get() + "]]]" + content);
    }
    private void preserveOriginalList(ITableCursor cursor, OrderViewModel ovm){

        OrderList ol = cursor.getCurrentOrderList();
        ArrayList<Row> orl = ol.getOrderList();
        // Sized to the row count, so it is filled without growing.
        ArrayList<Row> rClone = new ArrayList<Row>(orl.size());
        for(Row row : orl){
            rClone.add(row.deepCopy());
        }
        ovm.setOriginalOrderList(rClone);
        ovm.setOriginalHeaderRow(ol.getHeaderRow());
        ovm.setOriginalPartner(cursor.getPartner() != null ? cursor.getPartner().deepCopy() : null);
    }
}
