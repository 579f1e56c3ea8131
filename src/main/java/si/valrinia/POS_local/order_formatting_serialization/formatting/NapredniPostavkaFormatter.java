package si.valrinia.POS_local.order_formatting_serialization.formatting;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.order_formatting_serialization.RowFormatter;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 *  Advanced dynamic Bill Item Formatter
 */
class NapredniPostavkaFormatter implements IPostavkaFormatter{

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
     *  "Zavezanec" - whether the tax rate is printed for each item
     *
     */
    boolean zavezanec;

    /**
     * Constructs NapredniPostavkaFormatter
     * @param postavkaRow - the actual item so to say
     * @param headerRow - global & variable details
     * @param zavezanec_ - whether the tax rate is printed for each item
     */
    public NapredniPostavkaFormatter(Row postavkaRow, Row headerRow, boolean zavezanec_) {
        // The item is parsed once here, and Format() reads only this Postavka and rf.
        postavka = new Postavka(postavkaRow, headerRow);
        zavezanec = zavezanec_;
    }

    /**
     * Returns this so it can be chained after the constructor. Format() needs rf to be set first,
     * because it reads rf.row_length.
     */
    public IPostavkaFormatter SetRowFormatter(RowFormatter rf_) {
        rf = rf_;
        return this;
    }


    public Postavka GetPostavka() {
        return postavka;
    }

    /**
     * Returns one row for a separator. A regular item gets two rows, plus one for a discount and
     * one for a comment.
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
            // Name on the left and quantity on the right. A negative price with tax puts "-"
            // before the quantity, e.g. "-2X".
            res.add(rf.Fit2StringsToNCharsSpaceAround(postavka.naziv, (postavka.cenaZDDV < 0 ? "-" : "") + postavka.kolicina + "X"));
            if(zavezanec){
                String davek = postavka.davek + "%";
                // The row is indented by two spaces, so the inner formatter is two characters
                // narrower and the total stays rf.row_length. The last column is unit price times
                // kol, e.g. 2.50 * 3 = "7.50".
                res.add("  " + new RowFormatter(rf.row_length - 2).Fit3StringsToNCharsSpaceAround(davek, String.format("%.2f", postavka.cenaZDDV), String.format("%.2f",(postavka.cenaZDDV * postavka.kol))));
            }else{
                res.add(new RowFormatter(rf.row_length).Fit2StringsToNCharsSpaceAround(String.format("%.2f",postavka.cenaZDDV), String.format("%.2f",(postavka.cenaZDDV * postavka.kol))));
            }

            if (!postavka.popust.equals("0")) {
                // The four-space indent is matched by a width of row_length - 4. The amount is the
                // line total times (100 - pop) / 100, e.g. 10.00 with pop 20 = "8.00". Only the
                // exact string "0" suppresses this row.
                res.add("    " + new RowFormatter(rf.row_length - 4).Fit2StringsToNCharsSpaceAround("Popust -" + postavka.popust + "%", String.format("%.2f", postavka.cenaZDDV * postavka.kol * ((100 - postavka.pop) / 100))));
            }
            if(postavka.komentar != null && !postavka.komentar.equals("")){
                res.add("(" + postavka.komentar + ")");
            }
        } else {
            // A separator row is a horizontal rule half the row length wide, fitted to the full
            // width.
            res.add(rf.FitStringToNChars(RowFormatter.hr(rf.row_length / 2)));
        }

        return res;
    }

}
