/*
 * Holds a referenced invoice's identifier and issue time, both fixed at construction, and appends
 * them to a shared StringBuilder as one fu:ReferenceInvoice element.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import java.util.Date;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

public class SFurs_ReferenceInvoice {
    private final SFurs_ReferenceInvoiceIdentifier identifier;
    private final Date issueDateTime;

    public SFurs_ReferenceInvoice(SFurs_ReferenceInvoiceIdentifier identifier, Date issueDateTime) {
        this.identifier = identifier;
        this.issueDateTime = issueDateTime;
    }

    void toXml(StringBuilder sb) {
        sb.append("<fu:ReferenceInvoice>");
        // The identifier writes its own fields under the name given here, and the issue time
        // always follows it.
        identifier.toXml(sb, "ReferenceInvoiceIdentifier");
        CFurs.el(sb, "ReferenceInvoiceIssueDateTime", CFurs.dateTime(issueDateTime));
        sb.append("</fu:ReferenceInvoice>");
    }
}
