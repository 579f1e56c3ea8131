/*
 * Parsed reply to an invoice: the header, the EOR and an Error. fursInvoice throws when the Error
 * is not null, so a response that reaches callers carries no error.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_Header;

public class SFurs_InvoiceResponse {
    private final SFurs_Header header;
    private final String uniqueInvoiceId;
    private final SFurs_Error error;

    public SFurs_InvoiceResponse(SFurs_Header header, String uniqueInvoiceId, SFurs_Error error) {
        this.header = header;
        this.uniqueInvoiceId = uniqueInvoiceId;
        this.error = error;
    }

    public SFurs_Header getHeader() {
        return header;
    }

    /**
     * The EOR; null when FURS answered with an error.
     */
    public String getUniqueInvoiceId() {
        return uniqueInvoiceId;
    }

    public SFurs_Error getError() {
        return error;
    }
}
