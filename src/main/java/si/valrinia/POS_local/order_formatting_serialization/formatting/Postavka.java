/*
 * Reads one order row into named fields by finding the columns whose header names start with given
 * prefixes, with fallbacks when a column is missing. Text values are kept as they will be printed.
 * Quantity, price and discount are also parsed to doubles with GGlobals.parseItemPrice.
 */
package si.valrinia.POS_local.order_formatting_serialization.formatting;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreOrder_TableCursor;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * One order-list row read through the header's column names.
 */
public class Postavka {
    public Row postavka;
    public String naziv;
    public String barkoda;
    public String kolicina;
    public double kol;
    public double cenaZDDV;
    public String cenaZDavkom;
    public String davek;
    public String popust;
    public double pop;
    public String komentar;

    public Postavka(Row postavkaRow, Row headerRow) {
        postavka = postavkaRow;
        naziv = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "Naziv");
        // When no header starts with "Naziv", column 1 is used as the name, if the row has one.
        if (naziv.isEmpty() && postavkaRow.columns.size() > 1) {
            naziv = postavkaRow.columns.get(1).getValue();
        }
        barkoda = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "Barkoda");
        kolicina = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "Koli");
        kol = GGlobals.parseItemPrice(kolicina).doubleValue();
        // StoreOrder_TableCursor supplies the price column index. A negative or out-of-range index
        // gives no price, and a missing or empty price becomes "0", so the parse gets a number.
        int price = StoreOrder_TableCursor.priceColumn(headerRow);
        cenaZDavkom = price >= 0 && price < postavkaRow.columns.size() ? postavkaRow.columns.get(price).getValue() : null;
        if (cenaZDavkom == null || cenaZDavkom.isEmpty()) {
            cenaZDavkom = "0";
        }
        cenaZDDV = GGlobals.parseItemPrice(cenaZDavkom).doubleValue();
        davek = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "DDV");
        if (davek.isEmpty()) {
            davek = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "Davek");
        }
        popust = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "Popust");
        pop = GGlobals.parseItemPrice(popust).doubleValue();
        // A discount that parses to zero is set to the text "0", so an empty discount and any
        // other zero value print the same.
        if (pop == 0) {
            popust = "0";
        }
        komentar = OrderListHelper.GetValue_ByColumnNamePrefix(postavkaRow, headerRow, "Komentar");
    }
}
