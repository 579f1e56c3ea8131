package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_VAT;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * Taxes of an order: its lines (price with tax x quantity, less the discount) grouped by tax rate,
 * then split by TaxCalculatorJavaVersion. The rate comes from the article list's "DDV" column;
 * a line without a rate counts as not taxed.
 */
public class TotalPrice_ByTaxClass_OrderViewModel {
    static final int NOT_TAXED = 0;
    static final int VAT = 3;

    public SFurs_TaxesPerSeller Execute(OrderViewModel order) throws Exception {
        Row header = order.getOriginalHeaderRow();
        int price = OrderListHelper.IndexOf(header, "Cena z davkom", OrderListHelper.BY_NAME);
        int quantity = OrderListHelper.IndexOf(header, "Koli", OrderListHelper.BY_PREFIX);
        int discount = OrderListHelper.IndexOf(header, "Popust", OrderListHelper.BY_NAME);
        int rate = OrderListHelper.IndexOf(header, "DDV", OrderListHelper.BY_NAME);
        if (price < 0 || quantity < 0)
            throw new Exception("Na računu ni stolpcev s ceno in količino.");

        LinkedHashMap<String, GroupedData> groups = new LinkedHashMap<>();
        for (Row row : order.getOriginalOrderList()) {
            if (row.columns.get(0).getValue().equals("SEPARATION"))
                continue;
            String rateText = rate < 0 ? "" : value(row, rate);
            int razvrstitev = rateText.isEmpty() ? NOT_TAXED : VAT;
            double davek = rateText.isEmpty() ? 0 : Double.parseDouble(rateText);
            double pop = discount < 0 || value(row, discount).isEmpty() ? 0 : Double.parseDouble(value(row, discount));
            String key = razvrstitev + "/" + davek;
            if (!groups.containsKey(key))
                groups.put(key, new GroupedData(razvrstitev, davek));
            groups.get(key).add(Double.parseDouble(value(row, price)) * Double.parseDouble(value(row, quantity)) * (100 - pop) / 100);
        }
        return new TaxCalculatorJavaVersion().calculate(new ArrayList<>(groups.values()), order.getIsStornoInvoice());
    }

    /**
     * Sum of the VAT bases and taxes.
     */
    public static double getTotalDdv(SFurs_TaxesPerSeller taxes) {
        double sum = 0;
        for (SFurs_VAT vat : taxes.getVat())
            sum += vat.getTaxable_amount() + vat.getTax_amount();
        return Math.round(sum * 100) / 100d;
    }

    /**
     * Sum of the amounts not subject to VAT (exempt, not taxed, special rules, other taxes).
     */
    public static double getTotalNoDdv(SFurs_TaxesPerSeller taxes) {
        double sum = taxes.getExempt_vat_taxable_amount() + taxes.getNontaxable_amount()
                + taxes.getSpecial_tax_rules_amount() + taxes.getOther_taxes_amount();
        return Math.round(sum * 100) / 100d;
    }

    private static String value(Row row, int index) {
        String v = row.columns.get(index).getValue();
        return v == null ? "" : v.trim().replace(",", ".");
    }
}
