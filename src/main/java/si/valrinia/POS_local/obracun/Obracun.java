/*
 * One X or Z report's document number ranges, date, sequence number and export flag, all fixed at
 * construction. A date given as text is parsed with the same pattern that getDateString uses for
 * output, so a valid string comes back unchanged.
 */
package si.valrinia.POS_local.obracun;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One X or Z report: the invoice range (positive numbers) and the delivery-note range (negative
 * numbers, start = most negative). "0" to "0" means no documents of that kind.
 */
public class Obracun {
    /**
     * Shared by parse and format; changing it changes both the stored format and the format that
     * is accepted.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final String startingInvoice;
    private final String endInvoice;
    private final String startingDobavnica;
    private final String endDobavnica;
    private final Date date;
    private final int number;
    private final boolean exported;

    public Obracun(String startingInvoice, String endInvoice, String startingDobavnica, String endDobavnica, Date date, int number, boolean exported) {
        this.startingInvoice = startingInvoice;
        this.endInvoice = endInvoice;
        this.startingDobavnica = startingDobavnica;
        this.endDobavnica = endDobavnica;
        this.date = date;
        this.number = number;
        this.exported = exported;
    }

    /**
     * Accepts the date as text in DATE_FORMAT and delegates to the Date constructor.
     */
    public Obracun(String startingInvoice, String endInvoice, String startingDobavnica, String endDobavnica, String date, int number, boolean exported) {
        this(startingInvoice, endInvoice, startingDobavnica, endDobavnica, parse(date), number, exported);
    }

    /**
     * A new SimpleDateFormat on each call, since that class is not thread-safe. Locale.US keeps
     * the digits ASCII whatever the device locale.
     */
    private static Date parse(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            // Unparseable text yields the epoch instead of an exception, so such a report prints
            // the epoch in the device time zone.
            return new Date(0);
        }
    }

    public String getStartingInvoiceNumber() {
        return startingInvoice;
    }

    public String getEndInvoiceNumber() {
        return endInvoice;
    }

    public String getStartingDobavnicaNumber() {
        return startingDobavnica;
    }

    public String getEndDobavnicaNumber() {
        return endDobavnica;
    }

    public String getDateString() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public int getNumber() {
        return number;
    }

    public boolean isExported() {
        return exported;
    }
}
