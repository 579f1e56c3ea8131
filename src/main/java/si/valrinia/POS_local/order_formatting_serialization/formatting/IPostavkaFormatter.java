package si.valrinia.POS_local.order_formatting_serialization.formatting;

import java.util.List;

import si.valrinia.POS_local.order_formatting_serialization.RowFormatter;

/**
 * Turns one order-list row into the printed lines of a receipt.
 */
public interface IPostavkaFormatter {
    IPostavkaFormatter SetRowFormatter(RowFormatter rf);

    Postavka GetPostavka();

    List<String> Format();
}
