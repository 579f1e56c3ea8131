/*
 * Writes invoice lines as printer command bytes to the output stream held by a
 * BluetoothConnectionManager. printInvoiceText drives each pass: it resets height and alignment,
 * then for each line calls setFontStyle before printInvoiceLine, so inline markup written by
 * printInvoiceLine overrides the line's font setting. Nothing is written when the manager has no
 * stream.
 */
package si.valrinia.POS_local.printing.printer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import me.xuender.unidecode.Unidecode;

import si.valrinia.POS_local.printing.printer.utils.PrinterCommands;

public class InvoiceTextPrinter {
    public InvoiceTextPrinter(BluetoothConnectionManager bluetoothMng){
        this.bluetoothMng = bluetoothMng;
    }

    void printInvoiceText(ArrayList<DllPOSInvoiceResponse.DllInvoice.InvoiceLine> invoiceLines) throws IOException {
        if (bluetoothMng.outputStream != null) {

            bluetoothMng.outputStream.write(PrinterCommands.FONT_HEIGHT_DOUBLE_DISABLE);
            bluetoothMng.outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);


            for (DllPOSInvoiceResponse.DllInvoice.InvoiceLine invoiceLine : invoiceLines) {
                // Empty lines still get a feed, so blank rows in the invoice keep their spacing.
                if (invoiceLine.isNotEmpty()) {
                    setFontStyle(invoiceLine);
                    printInvoiceLine(bluetoothMng.outputStream, invoiceLine);
                    bluetoothMng.outputStream.write(PrinterCommands.FEED_LINE);
                } else {
                    bluetoothMng.outputStream.write(PrinterCommands.FEED_LINE);
                }
            }



            // Two extra feeds follow the last line.
            bluetoothMng.outputStream.write(PrinterCommands.FEED_LINE);
            bluetoothMng.outputStream.write(PrinterCommands.FEED_LINE);
        }
    }

    /**
     * Without a charset, inline markers choose the formatting and Unidecode transliterates the
     * text to ASCII before encoding; with a charset, the matching code-table command is sent and
     * the raw text is encoded in that charset, with any markers left in place.
     */
    void printInvoiceLine(OutputStream outputStream, DllPOSInvoiceResponse.DllInvoice.InvoiceLine invoiceLine) throws IOException {
        if(invoiceLine.getCharset() == null){
            if(invoiceLine.text.startsWith(" ")){
                // Horizontal tab
                outputStream.write(9);
                outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
            }
            if (invoiceLine.text.startsWith("{!{!{") && invoiceLine.text.endsWith("}!}!}")) {
                // Stripping writes back into the shared line, so printing the same list again no
                // longer sees the markers; replace also removes markers found mid-text.
                invoiceLine.text = invoiceLine.text.replace("{!{!{", "").replace("}!}!}", "");
                outputStream.write(PrinterCommands.FONT_HEIGHT_DOUBLE_ENABLE);
            }

            // Center text
            if (invoiceLine.text.startsWith("{C{C{") && invoiceLine.text.endsWith("}C}C}")) {
                // For example "{C{C{TOTAL}C}C}" becomes "TOTAL", written after the centre-align
                // command.
                invoiceLine.text = invoiceLine.text.replace("{C{C{", "").replace("}C}C}", "");
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            }

            outputStream.write(Unidecode.decode(invoiceLine.getText()).getBytes());
        } else {
            outputStream.write(invoiceLine.getCharsetCommand());
            outputStream.write(invoiceLine.getText().getBytes(invoiceLine.getCharset()));

        }

    }

    /**
     * Applies the line's stored font: NORMAL turns double height off, LARGE turns it on.
     */
    void setFontStyle(DllPOSInvoiceResponse.DllInvoice.InvoiceLine invoiceLine) throws IOException {
        switch (invoiceLine.getFont()) {
            case NORMAL:
                bluetoothMng.outputStream.write(PrinterCommands.FONT_HEIGHT_DOUBLE_DISABLE);
                break;
            case LARGE:
                bluetoothMng.outputStream.write(PrinterCommands.FONT_HEIGHT_DOUBLE_ENABLE);
                break;
        }
    }

    BluetoothConnectionManager bluetoothMng;
}
