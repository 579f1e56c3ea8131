/*
 * Bundles an accepted invoice response with the signed request and the raw reply text produced by
 * CFurs_Invoice.fursInvoice. It is built only after the Error check passes.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_InvoiceResponse;

/**
 * The answer to one invoice with the request and response exactly as sent and received.
 */
public class SFurs_Invoice_Context {
    private final String originalXmlRequest;
    private final SFurs_InvoiceResponse response;
    private final String originalXmlResponse;

    public SFurs_Invoice_Context(String originalXmlRequest, SFurs_InvoiceResponse response, String originalXmlResponse) {
        this.originalXmlRequest = originalXmlRequest;
        this.response = response;
        this.originalXmlResponse = originalXmlResponse;
    }

    public SFurs_InvoiceResponse getResponse() {
        return response;
    }

    public String getOriginalXmlRequest() {
        return originalXmlRequest;
    }

    public String getOriginalXmlResponse() {
        return originalXmlResponse;
    }
}
