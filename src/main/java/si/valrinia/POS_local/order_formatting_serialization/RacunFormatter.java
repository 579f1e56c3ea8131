/*
 * Builds a receipt as a list of markup lines in the res field: a centred header, a body and a
 * centred footer. Format chooses the body. With no order it prints a pre-bill from the static
 * order list on OrdersActivity and sums the row totals itself. With an order it prints the
 * invoice, taking the total from the order and the VAT rows from
 * TotalPrice_ByTaxClass_OrderViewModel. All text goes through addText or addCentred, which split
 * it on newlines and wrap it at spaces to rf.row_length.
 */
package si.valrinia.POS_local.order_formatting_serialization;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.order_formatting_serialization.formatting.IPostavkaFormatter;
import si.valrinia.POS_local.order_formatting_serialization.formatting.PostavkaFormatters;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.TotalPrice_ByTaxClass_OrderViewModel;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_VAT;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.Partner;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreOrder_TableCursor;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * Receipt lines for the printers: a pre-bill of the current table (ovm null) or a saved invoice
 * or dobavnica. Markup: {!{!{..}!}!} double height, {C{C{..}C}C} centred, <qrcode>..</qrcode>.
 */
public class RacunFormatter {
    public static final String HEADER_KEY = "persistInvoiceHeaderContent";
    public static final String FOOTER_KEY = "persistInvoiceFooterContent";

    FursFiscalData ffd;
    RowFormatter rf;
    /**
     * Holds the output of the current Format call; it is replaced when Format starts, and every
     * helper appends to it.
     */
    ArrayList<String> res;

    public RacunFormatter(FursFiscalData ffd, int rowLength) {
        this.ffd = ffd;
        this.rf = new RowFormatter(rowLength);
    }

    public ArrayList<String> Format(OrderViewModel ovm) throws Exception {
        res = new ArrayList<>();
        // The header and footer come from persistent settings; an empty one adds no lines because
        // addCentred returns early.
        addCentred(GPersistentString.Get(HEADER_KEY));
        res.add("");
        if (ovm == null) {
            // The pre-bill reads the static list that OrdersActivity exposes, not an argument.
            OrderList ol = OrdersActivity.orderListForADocumentRenderer;
            res.add("{!{!{PREDRAČUN}!}!}");
            res.add("");
            addItems(ol.getOrderList(), ol.getHeaderRow(), false);
            // The pre-bill total is computed here from the rows, leaving out separators, whereas
            // the invoice prints the stored ovm.getTotal().
            res.add("{!{!{" + rf.Fit2StringsToNCharsSpaceAround("SKUPAJ:", String.format("%.2f EUR", sum(ol.getOrderList(), ol.getHeaderRow()))) + "}!}!}");
            res.add("");
            addText("Predračun ni fiskalni račun.");
        } else {
            formatInvoice(ovm);
        }
        res.add("");
        addCentred(GPersistentString.Get(FOOTER_KEY));
        return res;
    }

    private void formatInvoice(OrderViewModel ovm) throws Exception {
        // The payment method "Dobavnica" selects the delivery-note layout, which has a different
        // title and no VAT block or fiscal codes further down.
        boolean dobavnica = "Dobavnica".equals(ovm.getPaymentMethod());
        String title = dobavnica ? "DOBAVNICA" : ovm.getIsStornoInvoice() ? "STORNO RAČUN" : "RAČUN";
        res.add("{!{!{" + title + "}!}!}");
        addText((dobavnica ? "Dobavnica" : "Račun") + " št.: " + ovm.getBusinessPremiseId() + "-"
                + ovm.getElectronicDeviceId() + "-" + ovm.getInvoiceNumber());
        addText("Datum: " + ovm.getDateString());
        addText("Davčna št.: " + ffd.getTaxnum());
        Partner partner = ovm.getOriginalPartner();
        if (partner != null) {
            addText("Kupec: " + partner.getName());
            // Partner columns from index 2 onwards are printed as extra buyer lines; the loop
            // stops at once if the partner has no row.
            for (int i = 2; partner.getRow() != null && i < partner.getRow().columns.size(); i++) {
                addText(partner.getRow().columns.get(i).getValue());
            }
        } else if (notEmpty(ovm.getBuyer())) {
            addText("Kupec: " + ovm.getBuyer());
        }
        if (notEmpty(ovm.getUvodniTekst())) {
            addText(ovm.getUvodniTekst());
        }
        if (notEmpty(ovm.getTxtDavcnaSt())) {
            addText("ID za DDV kupca: " + (ovm.getIsSI() ? "SI" : "") + ovm.getTxtDavcnaSt());
        }
        res.add(RowFormatter.hr(rf.row_length));
        addItems(ovm.getOriginalOrderList(), ovm.getOriginalHeaderRow(), true);
        res.add(RowFormatter.hr(rf.row_length));
        res.add("{!{!{" + rf.Fit2StringsToNCharsSpaceAround("SKUPAJ:", ovm.getTotal()) + "}!}!}");
        res.add("");
        if (!dobavnica) {
            addTaxes(ovm);
        }
        addText("Način plačila: " + ovm.getPaymentMethod());
        addText("Izdal: " + ovm.getIzstavljalecUsername());
        if (notEmpty(ovm.getComment())) {
            addText("Opomba: " + ovm.getComment());
        }
        // ZOI is printed on every invoice; EOR, QR code and slip are printed only when present.
        if (!dobavnica) {
            addText("ZOI:");
            addText(ovm.getZoi());
            if (notEmpty(ovm.getEor())) {
                addText("EOR:");
                addText(ovm.getEor());
            }
            if (notEmpty(ovm.getQrCode())) {
                res.add("<qrcode>" + ovm.getQrCode() + "</qrcode>");
            }
            if (notEmpty(ovm.getEllySlip())) {
                res.add("");
                addText(ovm.getEllySlip());
            }
        }
    }

    private void addTaxes(OrderViewModel ovm) throws Exception {
        // A seller outside the VAT system gets a legal notice in place of the VAT table.
        if (!ffd.isDavcniZavezanec()) {
            addText("DDV ni obračunan na podlagi 1. odstavka 94. člena ZDDV-1.");
            return;
        }
        SFurs_TaxesPerSeller taxes = new TotalPrice_ByTaxClass_OrderViewModel().Execute(ovm);
        res.add(rf.Fit3StringsToNCharsSpaceAround("DDV", "Osnova", "Davek"));
        for (SFurs_VAT vat : taxes.getVat()) {
            // Each tax class becomes one row of rate, taxable base and tax. String.format without
            // a Locale uses the device default, so the decimal separator may be a comma.
            res.add(rf.Fit3StringsToNCharsSpaceAround(rateText(vat.getTax_rate()), String.format("%.2f", vat.getTaxable_amount()), String.format("%.2f", vat.getTax_amount())));
        }
        // The untaxed amount gets its own line only when it is non-zero.
        double noVat = TotalPrice_ByTaxClass_OrderViewModel.getTotalNoDdv(taxes);
        if (noVat != 0) {
            res.add(rf.Fit2StringsToNCharsSpaceAround("Brez DDV:", String.format("%.2f", noVat)));
        }
        res.add("");
    }

    /**
     * A VAT rate as printed: "22%", "9.5%".
     */
    public static String rateText(double rate) {
        // The comparison with floor picks the integer form for whole rates, so the (int) cast
        // loses nothing; other rates keep String.valueOf's formatting.
        return (rate == Math.floor(rate) ? String.valueOf((int) rate) : String.valueOf(rate)) + "%";
    }

    private void addItems(ArrayList<Row> rows, Row header, boolean napredni) {
        for (Row row : rows) {
            // VAT details depend on the seller being in the VAT system; the null check lets a
            // pre-bill be formatted without fiscal data.
            IPostavkaFormatter pf = PostavkaFormatters.create(row, header, napredni, ffd != null && ffd.isDavcniZavezanec())
                    .SetRowFormatter(rf);
            for (String line : pf.Format()) {
                addText(line);
            }
        }
    }

    /**
     * Price x quantity less the discount, summed and rounded to cents.
     */
    static BigDecimal sum(ArrayList<Row> rows, Row header) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Row row : rows) {
            // Separator rows are left out of the total.
            if (!StoreOrder_TableCursor.isSeparation(row)) {
                sum = sum.add(StoreOrder_TableCursor.lineTotal(row, header));
            }
        }
        // HALF_UP rounding is applied once, to the sum: 12.345 becomes 12.35.
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    private void addCentred(String text) {
        if (text.isEmpty()) {
            return;
        }
        // Each source line is trimmed and wrapped on its own, and every wrapped piece gets its own
        // centring markup.
        for (String line : text.split("\n")) {
            for (String part : wrap(line.trim())) {
                res.add("{C{C{" + part + "}C}C}");
            }
        }
    }

    /**
     * Text wrapped at spaces into lines of at most row_length.
     */
    private void addText(String text) {
        // A null or empty text adds no line, so optional fields can be passed without checks.
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String line : text.split("\n")) {
            // Lines are not trimmed here, so leading spaces are kept for indentation.
            res.addAll(wrap(line));
        }
    }

    private List<String> wrap(String line) {
        List<String> out = new ArrayList<>();
        // Each cut is made at the last space at or before row_length. With row_length 10, "abc
        // defghij klm" cuts at 3 and then at 7, giving "abc", "defghij" and "klm".
        while (line.length() > rf.row_length) {
            int cut = line.lastIndexOf(' ', rf.row_length);
            // A cut of 0 or -1 means there is no usable space, so the line is cut hard at
            // row_length; otherwise the result would be an empty piece and the loop would never
            // end.
            if (cut <= 0) {
                cut = rf.row_length;
            }
            out.add(line.substring(0, cut));
            // trim drops the space at the cut, so the next piece starts with a word.
            line = line.substring(cut).trim();
        }
        out.add(line);
        return out;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
