/*
 * Builds a fixed test invoice for the Bluetooth printer. It has a large title, a ready line, a
 * line of accented Slovene letters to check character output, a separator, and a QR code whose
 * text repeats the title.
 */
package si.valrinia.POS_local.printing.printer;

import java.util.ArrayList;

import si.valrinia.POS_local.printing.printer.DllPOSInvoiceResponse.DllInvoice.InvoiceLine;
import si.valrinia.POS_local.printing.printer.DllPOSInvoiceResponse.DllInvoice.InvoiceLine.InvoiceLineFont;

/**
 * Sample receipt for the "test printer" button.
 */
class InvoiceTest {

    DllPOSInvoiceResponse.DllInvoice printInvoiceTest() {
        ArrayList<InvoiceLine> lines = new ArrayList<>();
        lines.add(new InvoiceLine("TESTNI IZPIS", InvoiceLineFont.LARGE));
        lines.add(new InvoiceLine("Tiskalnik je pripravljen.", InvoiceLineFont.NORMAL));
        lines.add(new InvoiceLine("Šumniki: čšž ČŠŽ", InvoiceLineFont.NORMAL));
        lines.add(new InvoiceLine("--------------------------------", InvoiceLineFont.NORMAL));
        DllPOSInvoiceResponse.DllInvoice invoice = new DllPOSInvoiceResponse.DllInvoice();
        invoice.setInvoiceLines(lines);
        // A non-empty QR code makes the printer also run the QR raster path.
        invoice.setQrCode("TESTNI IZPIS");
        return invoice;
    }
}
