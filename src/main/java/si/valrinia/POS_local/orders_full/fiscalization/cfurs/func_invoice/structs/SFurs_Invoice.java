/*
 * Holds the data of one invoice and writes it as fu:Invoice inside an invoice request. toXml
 * follows a fixed sequence: issuer and time, the identifier from SFurs_InvoiceIdentifier, the
 * amounts, one block per SFurs_TaxesPerSeller, operator data, the ZOI, the subsequent-submit flag,
 * any reference invoices and the notes. Amounts go through CFurs.amount and times through
 * CFurs.dateTime.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

/**
 * One invoice as FURS defines it; the constructor takes the elements in the order they are sent.
 * Empty optional values (customer VAT number, returns amount, reference invoices, notes) are left out;
 * a reference sales book is not sent.
 */
public class SFurs_Invoice {
    private final String taxNumber;
    private final Date issueDateTime;
    private final String numberingStructure;
    private final SFurs_InvoiceIdentifier invoiceIdentifier;
    private final String customerVatNumber;
    private final double invoiceAmount;
    private final double returnsAmount;
    private final double paymentAmount;
    private final ArrayList<SFurs_TaxesPerSeller> taxesPerSeller;
    private final String operatorTaxNumber;
    private final boolean foreignOperator;
    /**
     * calculateZOI builds this value from the tax number, issue time, identifier parts and invoice
     * amount. Changing any of those after computing it leaves a mark that no longer matches the
     * invoice.
     */
    private final String protectedId;
    /**
     * Written as the text true or false.
     */
    private final boolean subsequentSubmit;
    private final List<SFurs_ReferenceInvoice> referenceInvoices;
    private final String specialNotes;

    public SFurs_Invoice(String taxNumber, Date issueDateTime, String numberingStructure, SFurs_InvoiceIdentifier invoiceIdentifier,
                         String customerVatNumber, double invoiceAmount, double returnsAmount, double paymentAmount,
                         ArrayList<SFurs_TaxesPerSeller> taxesPerSeller, String operatorTaxNumber, boolean foreignOperator,
                         String protectedId, boolean subsequentSubmit, List<SFurs_ReferenceInvoice> referenceInvoices,
                         List<?> referenceSalesBook, String specialNotes) {
        this.taxNumber = taxNumber;
        this.issueDateTime = issueDateTime;
        this.numberingStructure = numberingStructure;
        this.invoiceIdentifier = invoiceIdentifier;
        this.customerVatNumber = customerVatNumber;
        this.invoiceAmount = invoiceAmount;
        this.returnsAmount = returnsAmount;
        this.paymentAmount = paymentAmount;
        this.taxesPerSeller = taxesPerSeller;
        this.operatorTaxNumber = operatorTaxNumber;
        this.foreignOperator = foreignOperator;
        this.protectedId = protectedId;
        this.subsequentSubmit = subsequentSubmit;
        this.referenceInvoices = referenceInvoices;
        this.specialNotes = specialNotes;
    }

    /**
     * Package-private; SFurs_InvoiceRequest.toXml calls it after writing the header.
     */
    void toXml(StringBuilder sb) {
        sb.append("<fu:Invoice>");
        CFurs.el(sb, "TaxNumber", taxNumber);
        CFurs.el(sb, "IssueDateTime", CFurs.dateTime(issueDateTime));
        CFurs.el(sb, "NumberingStructure", numberingStructure);
        invoiceIdentifier.toXml(sb, "InvoiceIdentifier");
        CFurs.el(sb, "CustomerVATNumber", customerVatNumber);
        CFurs.el(sb, "InvoiceAmount", CFurs.amount(invoiceAmount));
        // Compared with exactly 0.0: an invoice without returns omits the element, while any
        // non-zero value, even 0.001, writes ReturnsAmount.
        if (returnsAmount != 0) CFurs.el(sb, "ReturnsAmount", CFurs.amount(returnsAmount));
        CFurs.el(sb, "PaymentAmount", CFurs.amount(paymentAmount));
        // List order is kept in the output, and an empty list writes no tax block.
        for (SFurs_TaxesPerSeller t : taxesPerSeller)
            t.toXml(sb);
        CFurs.el(sb, "OperatorTaxNumber", operatorTaxNumber);
        CFurs.el(sb, "ForeignOperator", String.valueOf(foreignOperator));
        CFurs.el(sb, "ProtectedID", protectedId);
        CFurs.el(sb, "SubsequentSubmit", String.valueOf(subsequentSubmit));
        // A null list and an empty list both write no reference invoices.
        if (referenceInvoices != null)
            for (SFurs_ReferenceInvoice r : referenceInvoices)
                r.toXml(sb);
        CFurs.el(sb, "SpecialNotes", specialNotes);
        sb.append("</fu:Invoice>");
    }
}
