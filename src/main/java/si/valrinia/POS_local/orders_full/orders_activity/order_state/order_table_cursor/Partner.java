package si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor;

import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * The buyer of an order list: name, code, index into the buyers code list and its row.
 */
public class Partner {
    private String name;
    private String sifra;
    private int index;
    private Row row;

    public Partner(String name, String sifra, int index, Row row) {
        this.name = name;
        this.sifra = sifra;
        this.index = index;
        this.row = row;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getSifra() {
        return sifra;
    }

    public Row getRow() {
        return row;
    }

    public Partner deepCopy() {
        return new Partner(name, sifra, index, row == null ? null : row.deepCopy());
    }
}
