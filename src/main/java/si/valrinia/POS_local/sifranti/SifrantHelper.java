package si.valrinia.POS_local.sifranti;

import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * Reads a code-list row's cell by its header name.
 */
public class SifrantHelper {
    private final Row headerRow;

    public SifrantHelper(Row headerRow) {
        this.headerRow = headerRow;
    }

    /**
     * "" when no column has this name.
     */
    public String GetValue(Row row, String columnName) {
        try {
            return OrderListHelper.GetValue_ByColumnName(row, headerRow, columnName);
        } catch (Exception e) {
            return "";
        }
    }
}
