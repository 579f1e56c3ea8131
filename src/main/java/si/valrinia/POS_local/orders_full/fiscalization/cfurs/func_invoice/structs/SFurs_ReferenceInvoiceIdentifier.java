/*
 * Gives SFurs_InvoiceIdentifier a separate type for referenced invoices; it passes its three
 * values up and adds nothing.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

public class SFurs_ReferenceInvoiceIdentifier extends SFurs_InvoiceIdentifier {
    public SFurs_ReferenceInvoiceIdentifier(String businessPremiseId, String electronicDeviceId, String invoiceNumber) {
        super(businessPremiseId, electronicDeviceId, invoiceNumber);
    }
}
