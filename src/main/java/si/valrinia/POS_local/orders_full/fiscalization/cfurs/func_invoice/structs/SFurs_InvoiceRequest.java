/*
 * Joins a header and one invoice into the fu:InvoiceRequest root that CFurs_Invoice.fursInvoice
 * signs and posts.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_Header;

public class SFurs_InvoiceRequest {
    private final SFurs_Header header;
    private final SFurs_Invoice invoice;

    public SFurs_InvoiceRequest(SFurs_Header header, SFurs_Invoice invoice) {
        this.header = header;
        this.invoice = invoice;
    }

    /**
     * The request element in canonical form, ready to be signed.
     */
    public String toXml() {
        // Uses the same Id="data" root attribute and single namespace declaration as the premise
        // request; the child elements rely on the fu prefix declared here.
        StringBuilder sb = new StringBuilder("<fu:InvoiceRequest xmlns:fu=\"" + CFurs.NS + "\" Id=\"data\">");
        header.toXml(sb);
        invoice.toXml(sb);
        return sb.append("</fu:InvoiceRequest>").toString();
    }
}
