package si.valrinia.POS_local.order_formatting_serialization.formatting;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.order_formatting_serialization.RowFormatter;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 *  Basic dynamic Bill Item Formatter
 */
class OsnovniPostavkaFormatter implements IPostavkaFormatter {
    /**
     *  "Formatter" for writing purposes
     *  Set from -> SetRowFormatter()
     *
     */
    RowFormatter rf;

    /**
     *  "Reference Postavka"
     *  Obtained from the constructor
     *
     */
    Postavka postavka;

    /**
     * Constructs OsnovniPostavkaFormatter
     * @param postavkaRow - the actual item so to say
     * @param headerRow - global & variable details
     */
    public OsnovniPostavkaFormatter(Row postavkaRow, Row headerRow) {
        // The item is parsed once here, and Format() reads only this Postavka and rf.
        postavka = new Postavka(postavkaRow, headerRow);
    }

    /**
     * Sets the Formatter/"Row Formatter"
     * @param rf_ - the row formatter used for writing
     * @return this formatter
     */
    public IPostavkaFormatter SetRowFormatter(RowFormatter rf_) {
        rf = rf_;
        return this;
    }

    public Postavka GetPostavka() {
        return postavka;
    }

    /**
     * Format() needs rf to be set first, through SetRowFormatter.
     */
    public List<String> Format() {
        /**
         *  Returns the writing layout of the Postavka/list_item
         *  Basically what should be written in the row(s)
         */
        List<String> res = new ArrayList<>();

        /**
         *  If postavka is a regular item
         */
        if (!postavka.postavka.columns.get(0).getValue().equals("SEPARATION")) {
            // Barcode on the left, name on the right.
            res.add(rf.Fit2StringsToNCharsSpaceAround(postavka.barkoda, postavka.naziv));
            // komentar must be non-null here, because length() is called on it directly.
            if (postavka.komentar.length() > 0)
                res.add(rf.FitStringToNChars("(" + postavka.komentar + ")"));

            // Price with tax on the left, quantity with "X" on the right.
            res.add(rf.Fit2StringsToNCharsSpaceAround(FormatCurrency(postavka.cenaZDavkom), postavka.kolicina + "X"));



        }else {
            // A separator row is a horizontal rule half the row length wide.
            res.add(rf.FitStringToNChars(RowFormatter.hr(rf.row_length / 2)));
        }
        return res;
    }

    /**
     * A decimal comma is accepted: "12,5" becomes "12.50 EUR". The output separator follows the
     * default locale. Text that is not a number throws NumberFormatException.
     */
    private static String FormatCurrency(String cenaZDavkom) {
        return String.format("%.2f EUR",Double.parseDouble(cenaZDavkom.replace(',','.')));
    }

}
