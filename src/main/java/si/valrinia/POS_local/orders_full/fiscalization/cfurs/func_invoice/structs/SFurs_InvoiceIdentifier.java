/*
 * Holds the premise, device and invoice number that identify an invoice. It writes them under an
 * element name chosen by the caller; SFurs_Invoice passes InvoiceIdentifier.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

public class SFurs_InvoiceIdentifier {
    private final String businessPremiseId;
    private final String electronicDeviceId;
    private final String invoiceNumber;

    public SFurs_InvoiceIdentifier(String businessPremiseId, String electronicDeviceId, String invoiceNumber) {
        this.businessPremiseId = businessPremiseId;
        this.electronicDeviceId = electronicDeviceId;
        this.invoiceNumber = invoiceNumber;
    }

    void toXml(StringBuilder sb, String element) {
        // The name is appended as given, so it must be a plain XML element name without the fu
        // prefix.
        sb.append("<fu:").append(element).append('>');
        CFurs.el(sb, "BusinessPremiseID", businessPremiseId);
        CFurs.el(sb, "ElectronicDeviceID", electronicDeviceId);
        CFurs.el(sb, "InvoiceNumber", invoiceNumber);
        sb.append("</fu:").append(element).append('>');
    }
}
