/*
 * Builds the tax breakdown of one invoice from grouped gross amounts. Groups classed by
 * getRazvrstitev as NOT_TAXED, 1, 2 or 4 add their rounded gross straight to the matching non-VAT
 * total. All other groups are split into net and tax at one of four fixed rates. A group at any
 * other rate throws. Only non-zero totals end up in the returned SFurs_TaxesPerSeller.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

import java.util.ArrayList;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_VAT;

public class TaxCalculatorJavaVersion {


    /**
     * Rates are in percent and are matched against getDavek() with ==, so a group's rate must
     * equal one of these exactly.
     */
    private static final double DDVM = 9.5;
    private static final double DDVV = 22;
    private static final double DDVS = 5;


    /**
     * When isStorno is true every amount is negated, so all returned totals come out negative.
     */
    public SFurs_TaxesPerSeller calculate(ArrayList<GroupedData> groups, boolean isStorno) throws Exception {

        // Storno negates every total; an empty groups list yields an SFurs_TaxesPerSeller with
        // nothing set.
        double sign = 1;
        if (isStorno) sign = -1;



        double exemptVatAmount = 0;                     //exempt_vat_taxable_amount
        double ddvSProdajaNeto = 0;                     //net at 5%
        double ddvVProdajaNeto = 0;                     //net at 22%
        double ddvMProdajaNeto = 0;                     //net at 9.5%
        double ddvNProdajaNeto = 0;                     //net at 0%
        double ddvSProdDdv = 0;                         //tax at 5%
        double nonTaxedAmount = 0;                      //nontaxable_amount
        double specialAmount = 0;                       //special_tax_rules_amount
        double otherTaxesAmount = 0;                    //other_taxes_amount
        double ddvVProdDdv = 0;                         //tax at 22%
        double ddvMProdDdv = 0;                         //tax at 9.5%
        double ddvNProdDdv = 0;                         //tax at 0%

        for (GroupedData group : groups) {

            if (group.getRazvrstitev() == TotalPrice_ByTaxClass_OrderViewModel.NOT_TAXED) { //0 je neobdavceno
                // The gross is rounded to whole cents and then signed, e.g. 12.34 with storno
                // gives -1234 cents, then -12.34.
                nonTaxedAmount+=Math.round(Math.round(group.getSumOfZnesek()*100)*sign)/100d;
                continue;
            }
            if (group.getRazvrstitev() == 1) { //1 je za oproscenec
                exemptVatAmount+=Math.round(Math.round(group.getSumOfZnesek()*100)*sign)/100d;
                continue;
            }
            if (group.getRazvrstitev() == 4) { //4 je posebno
                specialAmount+=Math.round(Math.round(group.getSumOfZnesek()*100)*sign)/100d;
                continue;
            }
            if (group.getRazvrstitev() == 2) { //2 gre med ostale davke
                otherTaxesAmount+=Math.round(Math.round(group.getSumOfZnesek()*100)*sign)/100d;
                continue;
            }


            // The gross is treated as VAT-inclusive, e.g. 12.20 at 22% gives 12.20/1.22 = 10.00
            // net, and 10.95 at 9.5% gives 10.00 net.
            double netoCena = Math.round(group.getSumOfZnesek()/(1+(group.getDavek()/100))*100)/100d; //neto cena, zaokrozena na 2 decimalki

            if (group.getDavek() == DDVV) {
                //DDVV tabela
                ddvVProdajaNeto += netoCena;

                // Tax is the gross minus the already rounded net (12.20 - 10.00 = 2.20), so per
                // group net plus tax equals the gross to the cent.
                ddvVProdDdv += Math.round((group.getSumOfZnesek()-netoCena)*100)/100d;

            } else if (group.getDavek() == DDVM) {
                //DDVM tabela
                ddvMProdajaNeto+= netoCena;

                ddvMProdDdv += Math.round((group.getSumOfZnesek()-netoCena)*100)/100d;

            } else if (group.getDavek() == 0) {
                //nulta stopnja
                ddvNProdajaNeto+= netoCena;

                // At 0% the net equals the gross, so this adds only rounding residue, normally 0.
                ddvNProdDdv += Math.round((group.getSumOfZnesek()-netoCena)*100)/100d;
            } else if (group.getDavek() == DDVS) {
                //DDVS tabela
                ddvSProdajaNeto+= netoCena;

                ddvSProdDdv += Math.round((group.getSumOfZnesek()-netoCena)*100)/100d;

            } else {
                // Reached for any rate other than 22, 9.5, 0 or 5, aborting the whole calculation.
                throw new Exception("Critical error '927' during confirmation at FURS! Please call support immediately!");
            }

        }
        //the non-VAT amounts already carry the sign from the loop
        ddvSProdajaNeto=ddvSProdajaNeto*sign;
        ddvMProdajaNeto=ddvMProdajaNeto*sign;
        ddvNProdajaNeto=ddvNProdajaNeto*sign;
        ddvVProdDdv=ddvVProdDdv*sign;
        ddvMProdDdv=ddvMProdDdv*sign;
        ddvSProdDdv=ddvSProdDdv*sign;
        ddvNProdDdv=ddvNProdDdv*sign;
        ddvVProdajaNeto=ddvVProdajaNeto*sign;

        SFurs_TaxesPerSeller sFurs_taxesPerSeller = new SFurs_TaxesPerSeller();

        // VAT entries are added in the order 22, 9.5, 0, 5, and a rate whose net sums to zero gets
        // no entry. After storno, 12.20 at 22% yields net -10.00 and tax -2.20.
        if (ddvVProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(DDVV, ddvVProdajaNeto, ddvVProdDdv));
        if (ddvMProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(DDVM, ddvMProdajaNeto, ddvMProdDdv));

        if (ddvNProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(0, ddvNProdajaNeto, ddvNProdDdv));

        if (ddvSProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(DDVS, ddvSProdajaNeto, ddvSProdDdv));

        // The non-VAT setters are skipped for zero totals, so those fields keep whatever a fresh
        // SFurs_TaxesPerSeller holds.
        if (exemptVatAmount!=0) sFurs_taxesPerSeller.setExempt_vat_taxable_amount(exemptVatAmount);
        if (nonTaxedAmount!=0) sFurs_taxesPerSeller.setNontaxable_amount(nonTaxedAmount);
        if (specialAmount!=0) sFurs_taxesPerSeller.setSpecial_tax_rules_amount(specialAmount);
        if (otherTaxesAmount!=0) sFurs_taxesPerSeller.setOther_taxes_amount(otherTaxesAmount);

        return sFurs_taxesPerSeller;
    }
}
