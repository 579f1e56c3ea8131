/*
 * Looks up a column in a header row by exact name, prefix or suffix, and reads or writes the cell
 * at that index in a data row with the same layout.
 */
package si.valrinia.POS_local.orders_full.orders_activity.order_state;

import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * Cell access by column name: the header row gives the index, the data row the value. The first
 * matching header column wins.
 */
public class OrderListHelper {

    /**
     * Values for IndexOf's match argument; any other value matches nothing, so IndexOf returns -1.
     */
    public static final int BY_NAME = 0, BY_PREFIX = 1, BY_POSTFIX = 2;

    public static int IndexOf(Row header, String name, int match) {
        for (int i = 0; i < header.columns.size(); i++) {
            String v = header.columns.get(i).getValue();
            // Header cells with a null value are skipped.
            if (v == null)
                continue;
            // With header ["Naziv artikla", "Cena"], prefix "Naziv" gives 0 and exact "Naziv"
            // gives -1.
            if ((match == BY_NAME && v.equals(name)) || (match == BY_PREFIX && v.startsWith(name))
                    || (match == BY_POSTFIX && v.endsWith(name)))
                return i;
        }
        return -1;
    }

    private static String value(Row row, int i) {
        // An absent column, a short row and a null cell all read as "".
        if (i < 0 || i >= row.columns.size() || row.columns.get(i).getValue() == null)
            return "";
        return row.columns.get(i).getValue();
    }

    /**
     * "" when no column starts with prefix.
     */
    public static String GetValue_ByColumnNamePrefix(Row row, Row header, String prefix) {
        return value(row, IndexOf(header, prefix, BY_PREFIX));
    }

    public static void SetValue_ByColumnNamePrefix(Row row, Row header, String prefix, String value) {
        int i = IndexOf(header, prefix, BY_PREFIX);
        // Nothing is written when the column is absent or the row is too short.
        if (i >= 0 && i < row.columns.size())
            row.columns.get(i).setValue(value);
    }

    public static String GetValue_ByColumnNamePostfix(Row row, Row header, String suffix) {
        return value(row, IndexOf(header, suffix, BY_POSTFIX));
    }

    /**
     * Throws when no column has exactly this name.
     */
    public static String GetValue_ByColumnName(Row row, Row header, String name) throws Exception {
        int i = IndexOf(header, name, BY_NAME);
        if (i < 0)
            throw new Exception("Stolpca " + name + " ni v šifrantu");
        return value(row, i);
    }
}
