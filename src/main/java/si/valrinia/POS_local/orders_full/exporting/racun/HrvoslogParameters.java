/*
 * Holds the fields of one exported invoice. There are only setters, so the fields can be read only
 * reflectively, as a JSON serialiser does; the field names are therefore the JSON keys, and
 * renaming a field changes the uploaded document.
 */
package si.valrinia.POS_local.orders_full.exporting.racun;

import java.util.ArrayList;

/**
 * The invoice as uploaded to the Birobox server (JSON).
 */
public class HrvoslogParameters {
    private String externalId;
    private String invoiceId;
    private String buyerTaxnum;
    private String dateOfIssue;
    private ValriniaOperater valriniaUser;
    private NacinPlacila paymentMethod;
    private ArrayList<MaloprodajnaValriniaPostavka> specifications;

    public void setExternalId(String externalId) { this.externalId = externalId; }

    public void setInvoiceId(String invoiceId) { this.invoiceId = invoiceId; }

    public void setBuyerTaxnum(String buyerTaxnum) { this.buyerTaxnum = buyerTaxnum; }

    public void setDateOfIssue(String dateOfIssue) { this.dateOfIssue = dateOfIssue; }

    public void setValriniaUser(ValriniaOperater valriniaUser) { this.valriniaUser = valriniaUser; }

    public void setPaymentMethod(NacinPlacila paymentMethod) { this.paymentMethod = paymentMethod; }

    public void setSpecifications(ArrayList<MaloprodajnaValriniaPostavka> specifications) { this.specifications = specifications; }
}
