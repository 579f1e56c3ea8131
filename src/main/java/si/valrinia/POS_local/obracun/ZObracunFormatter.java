/*
 * Turns one report into printer lines. It scans every stored order, sorts each into invoices or
 * delivery notes by the sign of its number and the report's ranges, and adds up totals per payment
 * method, storno and VAT rate. It then emits an optional shop header, the ranges, the sums and a
 * separate delivery note total.
 */
package si.valrinia.POS_local.obracun;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.order_formatting_serialization.RacunFormatter;
import si.valrinia.POS_local.order_formatting_serialization.RowFormatter;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.TotalPrice_ByTaxClass_OrderViewModel;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_VAT;

/**
 * Formats an X or Z report as printer lines: the number ranges, the invoice sums per payment
 * method (storno subtracted), with davcniZavezanec the net and VAT per rate, and the delivery
 * notes apart from the cash totals. The sums come from the orders in the report's ranges.
 */
public class ZObracunFormatter {
    RowFormatter rf;
    boolean davcniZavezanec;

    public ZObracunFormatter(int rowLength, boolean davcniZavezanec) {
        this.rf = new RowFormatter(rowLength);
        this.davcniZavezanec = davcniZavezanec;
    }

    public ArrayList<String> Format(Context ctx, Obracun obracun, String headline) throws Exception {
        // Any non-numeric range bound throws NumberFormatException, which leaves Format through
        // its throws clause.
        int invFrom = Integer.parseInt(obracun.getStartingInvoiceNumber()), invTo = Integer.parseInt(obracun.getEndInvoiceNumber());
        int dobFrom = Integer.parseInt(obracun.getStartingDobavnicaNumber()), dobTo = Integer.parseInt(obracun.getEndDobavnicaNumber());

        Map<String, Double> perMethod = new LinkedHashMap<>();
        // Cash and card are seeded first, so both are always printed, even as 0.00, and always
        // lead the list.
        perMethod.put("Gotovina", 0.0);
        perMethod.put("Kartica", 0.0);
        // A TreeMap keeps rates in ascending order, so the VAT rows print lowest rate first.
        TreeMap<Double, double[]> perRate = new TreeMap<>(); // rate -> {net, tax}
        double invoices = 0, storno = 0, dobavnice = 0, noVat = 0;
        int invoiceCount = 0, stornoCount = 0, dobavnicaCount = 0;
        for (OrderViewModel ovm : OrderStore.Factory.getStore(ctx).getAllOrders()) {
            int n = Integer.parseInt(ovm.getInvoiceNumber());
            double total = parseTotal(ovm.getTotal());
            // Requires n > 0 as well as the range, so an empty range "0" to "0" can never match an
            // invoice.
            if (n > 0 && n >= invFrom && n <= invTo) {
                invoiceCount++;
                if (ovm.getIsStornoInvoice()) {
                    // Forced negative whatever the stored sign: both "12,50" and "-12,50" become
                    // -12.5.
                    total = -Math.abs(total);
                    stornoCount++;
                    storno += total;
                }
                // Storno totals are already negative here, so the total is net of storno. Example:
                // 100 + 20 - 20 gives 100, and the count is 3.
                invoices += total;
                // Methods other than cash and card are added after those two, in the order first
                // met.
                perMethod.merge(ovm.getPaymentMethod(), total, Double::sum);
                if (davcniZavezanec) {
                    SFurs_TaxesPerSeller taxes = new TotalPrice_ByTaxClass_OrderViewModel().Execute(ovm);
                    for (SFurs_VAT vat : taxes.getVat()) {
                        // Each new rate gets a {net, tax} pair of zeros, and that pair is then
                        // summed in place.
                        double[] sums = perRate.computeIfAbsent(vat.getTax_rate(), r -> new double[2]);
                        sums[0] += vat.getTaxable_amount();
                        sums[1] += vat.getTax_amount();
                    }
                    noVat += TotalPrice_ByTaxClass_OrderViewModel.getTotalNoDdv(taxes);
                }
            } else if (n < 0 && n >= dobFrom && n <= dobTo) {
                dobavnicaCount++;
                dobavnice += total;
            }
        }

        ArrayList<String> lines = new ArrayList<>();
        String header = GPersistentString.Get(RacunFormatter.HEADER_KEY);
        // An empty header skips both the header lines and the blank line that follows them.
        if (!header.isEmpty()) {
            for (String line : header.split("\n"))
                lines.add("{C{C{" + line.trim() + "}C}C}");
            lines.add("");
        }
        lines.add("{!{!{" + headline + "}!}!}");
        lines.add(rf.Fit2StringsToNCharsSpaceAround("Datum:", obracun.getDateString()));
        lines.add(RowFormatter.hr(rf.row_length));
        // Prints "/" when the end number is 0, meaning the report has no invoices.
        lines.add(rf.Fit2StringsToNCharsSpaceAround("Računi:", invTo == 0 ? "/" : invFrom + "-" + invTo));
        // Negated and swapped for display: the range -7 to -3 prints as "3-7".
        lines.add(rf.Fit2StringsToNCharsSpaceAround("Dobavnice:", dobFrom == 0 ? "/" : (-dobTo) + "-" + (-dobFrom)));
        lines.add(RowFormatter.hr(rf.row_length));
        for (Map.Entry<String, Double> e : perMethod.entrySet())
            lines.add(rf.Fit2StringsToNCharsSpaceAround(e.getKey() + ":", money(e.getValue())));
        if (stornoCount > 0)
            lines.add(rf.Fit2StringsToNCharsSpaceAround("Storno (" + stornoCount + "):", money(storno)));
        // The count includes storno invoices, since invoiceCount grows before the storno check.
        lines.add("{!{!{" + rf.Fit2StringsToNCharsSpaceAround("SKUPAJ (" + invoiceCount + "):", money(invoices)) + "}!}!}");
        if (davcniZavezanec) {
            lines.add(RowFormatter.hr(rf.row_length));
            lines.add(rf.Fit3StringsToNCharsSpaceAround("DDV", "Osnova", "Davek"));
            // Only rates that occurred appear; each row holds the rate text, the net and the tax.
            for (Map.Entry<Double, double[]> e : perRate.entrySet())
                lines.add(rf.Fit3StringsToNCharsSpaceAround(RacunFormatter.rateText(e.getKey()), money(e.getValue()[0]), money(e.getValue()[1])));
            if (noVat != 0)
                lines.add(rf.Fit2StringsToNCharsSpaceAround("Brez DDV:", money(noVat)));
        }
        lines.add(RowFormatter.hr(rf.row_length));
        // Delivery notes are summed apart from the payment methods and never enter the total.
        lines.add(rf.Fit2StringsToNCharsSpaceAround("Dobavnice (" + dobavnicaCount + "):", money(dobavnice)));
        return lines;
    }

    /**
     * "12,50 EUR" or "12.50 EUR" (String.format in the default locale, no grouping).
     */
    static double parseTotal(String total) {
        // A null or blank total counts as 0.
        if (total == null || total.trim().isEmpty())
            return 0;
        // Example: "12,50 EUR" loses "EUR", is trimmed, and its comma becomes a dot, giving 12.5.
        return Double.parseDouble(total.replace("EUR", "").trim().replace(",", "."));
    }

    static String money(double v) {
        // Uses the default locale, so 12.5 becomes "12.50" or "12,50" depending on the device;
        // parseTotal accepts either form.
        return String.format("%.2f", v);
    }
}
