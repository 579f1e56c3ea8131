/*
 * Collects one seller's tax amounts and writes them as a fu:TaxesPerSeller element. Callers add
 * SFurs_VAT entries and set the optional amounts. toXml writes the VAT entries in insertion order,
 * then each optional amount that was set, in a fixed order that differs from the field order. The
 * getters report an unset amount as 0.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import java.util.ArrayList;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

/**
 * Amounts per tax rate and the other tax classes of one seller. An amount never set is not sent.
 */
public class SFurs_TaxesPerSeller {
    private final ArrayList<SFurs_VAT> vat = new ArrayList<>();
    /**
     * Boxed so that null marks an amount never set; this lets toXml leave it out while an
     * explicitly set 0 is still written.
     */
    private Double exemptVatTaxableAmount;
    private Double nontaxableAmount;
    private Double specialTaxRulesAmount;
    private Double otherTaxesAmount;

    public void vatAdd(SFurs_VAT v) {
        vat.add(v);
    }

    /**
     * Returns the live list, so entries added through it also appear in toXml.
     */
    public ArrayList<SFurs_VAT> getVat() {
        return vat;
    }

    public void setExempt_vat_taxable_amount(double amount) {
        exemptVatTaxableAmount = amount;
    }

    public void setNontaxable_amount(double amount) {
        nontaxableAmount = amount;
    }

    public void setSpecial_tax_rules_amount(double amount) {
        specialTaxRulesAmount = amount;
    }

    public void setOther_taxes_amount(double amount) {
        otherTaxesAmount = amount;
    }

    /**
     * An unset amount and a set 0 both read as 0 here; only toXml tells them apart.
     */
    public double getExempt_vat_taxable_amount() {
        return exemptVatTaxableAmount == null ? 0 : exemptVatTaxableAmount;
    }

    public double getNontaxable_amount() {
        return nontaxableAmount == null ? 0 : nontaxableAmount;
    }

    public double getSpecial_tax_rules_amount() {
        return specialTaxRulesAmount == null ? 0 : specialTaxRulesAmount;
    }

    public double getOther_taxes_amount() {
        return otherTaxesAmount == null ? 0 : otherTaxesAmount;
    }

    void toXml(StringBuilder sb) {
        sb.append("<fu:TaxesPerSeller>");
        for (SFurs_VAT v : vat)
            v.toXml(sb);
        if (otherTaxesAmount != null) CFurs.el(sb, "OtherTaxesAmount", CFurs.amount(otherTaxesAmount));
        if (exemptVatTaxableAmount != null) CFurs.el(sb, "ExemptVATTaxableAmount", CFurs.amount(exemptVatTaxableAmount));
        if (nontaxableAmount != null) CFurs.el(sb, "NontaxableAmount", CFurs.amount(nontaxableAmount));
        if (specialTaxRulesAmount != null) CFurs.el(sb, "SpecialTaxRulesAmount", CFurs.amount(specialTaxRulesAmount));
        sb.append("</fu:TaxesPerSeller>");
    }
}
