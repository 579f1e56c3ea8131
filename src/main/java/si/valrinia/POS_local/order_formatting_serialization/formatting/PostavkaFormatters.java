package si.valrinia.POS_local.order_formatting_serialization.formatting;

import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * Creates the package-private item formatters: Napredni (price, VAT, discount) or Osnovni
 * (barcode, name, unit price).
 */
public class PostavkaFormatters {
    public static IPostavkaFormatter create(Row row, Row header, boolean napredni, boolean zavezanec) {
        if (napredni) {
            return new NapredniPostavkaFormatter(row, header, zavezanec);
        }
        return new OsnovniPostavkaFormatter(row, header);
    }
}
