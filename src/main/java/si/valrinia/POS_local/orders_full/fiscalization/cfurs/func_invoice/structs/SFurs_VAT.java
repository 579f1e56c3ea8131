/*
 * One VAT line of a seller: rate, taxable amount and tax amount, fixed at construction. toXml
 * writes them as a fu:VAT element whose three children appear in that order.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

public class SFurs_VAT {
    private final double taxRate;
    private final double taxableAmount;
    private final double taxAmount;

    public SFurs_VAT(double taxRate, double taxableAmount, double taxAmount) {
        this.taxRate = taxRate;
        this.taxableAmount = taxableAmount;
        this.taxAmount = taxAmount;
    }

    public double getTax_rate() {
        return taxRate;
    }

    public double getTaxable_amount() {
        return taxableAmount;
    }

    public double getTax_amount() {
        return taxAmount;
    }

    void toXml(StringBuilder sb) {
        sb.append("<fu:VAT>");
        // The rate goes through CFurs.amount like the two money values, so it gets the same
        // formatting.
        CFurs.el(sb, "TaxRate", CFurs.amount(taxRate));
        CFurs.el(sb, "TaxableAmount", CFurs.amount(taxableAmount));
        CFurs.el(sb, "TaxAmount", CFurs.amount(taxAmount));
        sb.append("</fu:VAT>");
    }
}
