/*
 * Builds the fu:Header element that both premise and invoice requests write first.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs;

import java.util.Date;
import java.util.UUID;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

/**
 * Message header: a new MessageID and the time of sending.
 */
public class SFurs_Header {
    private final String messageId;
    private final Date dateTime;

    public SFurs_Header() {
        // A random UUID gives each message its own ID. Each request needs a new header, because
        // reusing one repeats both the MessageID and the time.
        this(UUID.randomUUID().toString(), new Date());
    }

    public SFurs_Header(String messageId, Date dateTime) {
        this.messageId = messageId;
        this.dateTime = dateTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void toXml(StringBuilder sb) {
        sb.append("<fu:Header>");
        CFurs.el(sb, "MessageID", messageId);
        // Formatting is left to CFurs.dateTime, the same helper SFurs_Invoice uses for the issue
        // time.
        CFurs.el(sb, "DateTime", CFurs.dateTime(dateTime));
        sb.append("</fu:Header>");
    }
}
