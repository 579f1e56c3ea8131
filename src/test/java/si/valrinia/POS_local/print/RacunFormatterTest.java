/*
 * Builds one three-row order and runs RacunFormatter on it at 32 columns, once for a VAT payer and
 * once for a non-payer. The three rows are a long-named item with a comment, a separator row and a
 * discounted item at another VAT rate. format() stores the header and footer text in
 * GPersistentString before formatting, since Format reads them from there. invoice() supplies the
 * OrderViewModel with its fiscal identifiers and QR text. The tests then search the returned lines
 * with has() for whole-line regexes and with at() for trimmed exact text.
 */
package si.valrinia.POS_local.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.order_formatting_serialization.RacunFormatter;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Column;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/** The receipt rules: 32-column lines, discount and tax lines, the QR line, header and footer. */
@RunWith(RobolectricTestRunner.class)
public class RacunFormatterTest {

    /**
     * Each value becomes a left-aligned normal Column in the given order, so positions must follow
     * the eight header columns built in invoice().
     */
    static Row row(String... values) {
        Row r = new Row();
        for (String v : values)
            r.columns.add(Column.normal(v, "left"));
        return r;
    }

    /**
     * The expected total 5.85 is 2 × 1.80 for the coffee plus 2.50 less 10 % for the sandwich,
     * that is 3.60 + 2.25; a first column of "SEPARATION" marks a divider row.
     */
    static OrderViewModel invoice() throws Exception {
        Row header = row("Šifra artikla", "Naziv artikla", "Barkoda", "Cena z davkom", "DDV", "Količina", "Komentar", "Popust");
        ArrayList<Row> rows = new ArrayList<>();
        rows.add(row("1001", "Kava z mlekom in smetano ter cimetom", "383", "1,80", "22", "2", "brez sladkorja", "0"));
        rows.add(row("SEPARATION", "0", "0", "0", "0", "0", "", "0"));
        rows.add(row("2001", "Sendvič", "384", "2,50", "9,5", "1", "", "10"));
        OrderViewModel ovm = new OrderViewModel();
        ovm.setOriginalHeaderRow(header);
        ovm.setOriginalOrderList(rows);
        ovm.setTotal("5.85 EUR");
        ovm.setPaymentMethod("Gotovina");
        ovm.setBusinessPremiseId("PP1");
        ovm.setElectronicDeviceId("B1");
        ovm.setInvoiceNumber("7");
        ovm.setDate(new Date());
        ovm.setIzstavljalecUsername("ana");
        ovm.setZoi("a7e5f55e1dbb48b799268e1a6d8618a3");
        ovm.setEor("e56a3c0a-3ba5-4a4b-9c4b-6e3c6e1f9b3d");
        ovm.setQrCode("123456789012345678901234567890123456789012345678901234567890");
        return ovm;
    }

    /**
     * vatPayer decides whether VAT columns and the tax recap are printed, or the exemption note
     * instead.
     */
    static List<String> format(boolean vatPayer) throws Exception {
        GPersistentString.Set(RacunFormatter.HEADER_KEY, "Gostilna Pri Mostu d.o.o.\nTrubarjeva 5, Ljubljana");
        GPersistentString.Set(RacunFormatter.FOOTER_KEY, "Hvala za obisk!");
        FursFiscalData ffd = new FursFiscalData();
        ffd.setTaxnum("12345678");
        ffd.setDavcniZavezanec(vatPayer);
        return new RacunFormatter(ffd, 32).Format(invoice());
    }

    /**
     * String.matches must match the whole line, so each regex spells out the full padded line, not
     * just a fragment.
     */
    static boolean has(List<String> lines, String regex) {
        return lines.stream().anyMatch(l -> l.matches(regex));
    }

    /** Index of the line that reads text (lines are padded to 32 columns). */
    static int at(List<String> lines, String text) {
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).trim().equals(text))
                return i;
        return -1;
    }

    @Test
    public void invoiceOfVatPayerHasItemsDiscountTaxesAndFiscalBlock() throws Exception {
        List<String> lines = format(true);
        for (String l : lines) {
            // Bold and centre markers are stripped before measuring because they take no print
            // columns; only the QR line may exceed 32.
            String text = l.replaceAll("\\{!\\{!\\{|\\}!\\}!\\}|\\{C\\{C\\{|\\}C\\}C\\}", "");
            assertTrue(l, l.startsWith("<qrcode>") || text.length() <= 32);
        }
        assertEquals("{C{C{Gostilna Pri Mostu d.o.o.}C}C}", lines.get(0));
        assertEquals("{C{C{Hvala za obisk!}C}C}", lines.get(lines.size() - 1));
        assertTrue(at(lines, "Račun št.: PP1-B1-7") > 0);
        // A long name is cut to fit beside the quantity; VAT, price and line total follow
        assertTrue(has(lines, "Kava z mlekom in smetano ter +2X"));
        assertTrue(has(lines, " {2}22% +1\\.80 +3\\.60"));
        assertTrue(at(lines, "(brez sladkorja)") > 0);
        // The separator row becomes 16 dashes with 8 spaces on each side.
        assertTrue(lines.contains("        ----------------        "));
        assertTrue(has(lines, " {4}Popust -10% +2\\.25"));
        assertTrue(has(lines, "\\{!\\{!\\{SKUPAJ: +5\\.85 EUR\\}!\\}!\\}"));
        // Tax recap: 3.60 at 22 % and 2.25 at 9.5 %, as sent to FURS
        assertTrue(has(lines, "22% +2\\.95 +0\\.65"));
        assertTrue(has(lines, "9\\.5% +2\\.05 +0\\.20"));
        assertTrue(at(lines, "Način plačila: Gotovina") > 0);
        assertTrue(at(lines, "Izdal: ana") > 0);
        int zoi = at(lines, "ZOI:"), eor = at(lines, "EOR:");
        assertEquals("a7e5f55e1dbb48b799268e1a6d8618a3", lines.get(zoi + 1));
        // The 36-character EOR wraps into its first 32 characters and a second line of the
        // remaining 4, while the 32-character ZOI fits one line.
        assertEquals("e56a3c0a-3ba5-4a4b-9c4b-6e3c6e1f", lines.get(eor + 1));
        assertEquals("9b3d", lines.get(eor + 2).trim());
        assertTrue(lines.contains("<qrcode>123456789012345678901234567890123456789012345678901234567890</qrcode>"));
    }

    @Test
    public void nonVatPayerGetsNoteInsteadOfTaxes() throws Exception {
        List<String> lines = format(false);
        // Without VAT the note replaces the recap, so no "Osnova" line appears, yet the item line
        // still shows unit price and line total.
        assertTrue(at(lines, "DDV ni obračunan na podlagi 1.") > 0);
        assertFalse(has(lines, ".*Osnova.*"));
        assertTrue(has(lines, "1\\.80 +3\\.60"));
    }
}
