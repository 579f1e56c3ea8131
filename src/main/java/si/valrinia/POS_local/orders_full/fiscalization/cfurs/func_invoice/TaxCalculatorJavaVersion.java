package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

import java.util.ArrayList;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_VAT;

/**
 * Splits grouped order lines into the taxes-per-seller structure, rounding every group to cents.
 */
public class TaxCalculatorJavaVersion {


    /**
     * Group rates are compared with == against these values, so a rate must equal one of them
     * exactly.
     */
    private static final double DDVM = 9.5;
    private static final double DDVV = 22;
    private static final double DDVS = 5;


    /**
     * When notaByte is true every amount is negated, so all returned totals come out negative.
     */
    public SFurs_TaxesPerSeller calculate(ArrayList<GroupedData> gd, boolean notaByte) throws Exception {

        double vatInt = 1;
        if (notaByte) vatInt = -1;



        double exemptVatAmount = 0;                     //exempt_vat_taxable_amount
        double ddvSProdajaNeto = 0;                     //net at 5%
        double ddvVProdajaNeto = 0;                     //net at 22%
        double ddvMProdajaNeto = 0;                     //net at 9.5%
        double ddvNProdajaNeto = 0;                     //net at 0%
        double ddvSProdDdv = 0;                         //tax at 5%
        double nonTaxedAmount = 0;                      //nontaxable_amount
        double specialAmount = 0;                       //special_tax_rules_amount
        double notGoodTax = 0;                          //other_taxes_amount
        double ddvVProdDdv = 0;                         //tax at 22%
        double ddvMProdDdv = 0;                         //tax at 9.5%
        double ddvNProdDdv = 0;                         //tax at 0%

        for (GroupedData gd2 : gd) {

            if (gd2.getRazvrstitev() == 0) { //0 je neobdavceno
                // For example, 12.345 becomes round(1234.5)=1235, then -1235 with a negative sign,
                // giving -12.35.
                nonTaxedAmount+=Math.round(Math.round(gd2.getSumOfZnesek()*100)*vatInt)/100d;
                continue;
            }
            if (gd2.getRazvrstitev() == 1) { //1 je za oproscenec
                exemptVatAmount+=Math.round(Math.round(gd2.getSumOfZnesek()*100)*vatInt)/100d;
                continue;
            }
            if (gd2.getRazvrstitev() == 4) { //4 je posebno
                specialAmount+=Math.round(Math.round(gd2.getSumOfZnesek()*100)*vatInt)/100d;
                continue;
            }
            if (gd2.getRazvrstitev() == 2) { //2 gre med ostale davke
                notGoodTax+=Math.round(Math.round(gd2.getSumOfZnesek()*100)*vatInt)/100d;
                continue;
            }


            // The net is derived from the gross. At 22%, 12.20/1.22 gives 10.00, and at 9.5%,
            // 10.95/1.095 gives 10.00.
            double tempCena = Math.round(gd2.getSumOfZnesek()/(1+(gd2.getDavek()/100))*100)/100d; //neto cena, zaokrozena na 2 decimalki

            if (gd2.getDavek() == DDVV) {
                //DDVV tabela
                ddvVProdajaNeto += tempCena;

                // The tax is the rounded remainder, so net plus tax equals the group's gross to
                // the cent. For 12.20 at 22% this gives 2.20.
                double ddvMy = (double)Math.round((gd2.getSumOfZnesek()-tempCena)*100)/100d ;
                ddvVProdDdv+= ddvMy ;

            } else if (gd2.getDavek() == DDVM) {
                //DDVM tabela
                ddvMProdajaNeto+= tempCena;

                double ddvMy = (double)Math.round((gd2.getSumOfZnesek()-tempCena)*100)/100d ;
                ddvMProdDdv+= ddvMy ;

            } else if (gd2.getDavek() == 0) {
                //nulta stopnja
                ddvNProdajaNeto+= tempCena;

                double ddvMy = (double)Math.round((gd2.getSumOfZnesek()-tempCena)*100)/100d ;
                ddvNProdDdv+= ddvMy ;
            } else if (gd2.getDavek() == DDVS) {
                //DDVS tabela
                ddvSProdajaNeto+= tempCena;

                double ddvMy = (double)Math.round((gd2.getSumOfZnesek()-tempCena)*100)/100d ;
                ddvSProdDdv+= ddvMy ;

            } else {
                // One group with an unlisted rate aborts the whole calculation and returns
                // nothing.
                throw new Exception("Critical error '927' during confirmation at FURS! Please call support immediately!");
            }

        }
        //the non-VAT amounts already carry the sign from the loop
        ddvSProdajaNeto=ddvSProdajaNeto*vatInt;
        // The VAT nets and taxes are negated exactly once here, after summing.
        ddvMProdajaNeto=ddvMProdajaNeto*vatInt;
        ddvNProdajaNeto=ddvNProdajaNeto*vatInt;
        ddvVProdDdv=ddvVProdDdv*vatInt;
        ddvMProdDdv=ddvMProdDdv*vatInt;
        ddvSProdDdv=ddvSProdDdv*vatInt;
        ddvNProdDdv=ddvNProdDdv*vatInt;
        ddvVProdajaNeto=ddvVProdajaNeto*vatInt;

        SFurs_TaxesPerSeller sFurs_taxesPerSeller = new SFurs_TaxesPerSeller();

        // Only non-zero buckets are added. An empty list, or sums that cancel to zero, returns an
        // empty structure.
        if (ddvVProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(DDVV, ddvVProdajaNeto, ddvVProdDdv));
        if (ddvMProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(DDVM, ddvMProdajaNeto, ddvMProdDdv));

        if (ddvNProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(0, ddvNProdajaNeto, ddvNProdDdv));

        if (ddvSProdajaNeto!=0) sFurs_taxesPerSeller.vatAdd(new SFurs_VAT(DDVS, ddvSProdajaNeto, ddvSProdDdv));

        if (exemptVatAmount!=0) sFurs_taxesPerSeller.setExempt_vat_taxable_amount(exemptVatAmount);
        if (nonTaxedAmount!=0) sFurs_taxesPerSeller.setNontaxable_amount(nonTaxedAmount);
        if (specialAmount!=0) sFurs_taxesPerSeller.setSpecial_tax_rules_amount(specialAmount);
        if (notGoodTax!=0) sFurs_taxesPerSeller.setOther_taxes_amount(notGoodTax);

        return sFurs_taxesPerSeller;
    }
}
