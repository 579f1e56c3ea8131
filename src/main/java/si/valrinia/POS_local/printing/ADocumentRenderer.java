/*
 * Receives receipt lines through the intent, shows a marker-free preview of them and prints
 * straight away on the first printer path that applies: SUNMI, then PAX, then Bluetooth. SUNMI and
 * PAX print on the calling thread and call onPrinted right away. The Bluetooth path converts the
 * lines to an invoice and gets onPrinted back from the handler after its worker thread succeeds.
 * onPrinted runs the static success hook, broadcasts the end of printing and closes the activity;
 * a caught failure leaves it open behind the error dialog.
 */
package si.valrinia.POS_local.printing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import si.valrinia.POS_local.BaseApp;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.printing.printer.APrinterSettings;
import si.valrinia.POS_local.printing.printer.DllPOSInvoiceResponse;
import si.valrinia.POS_local.printing.printer.PaxPrinter;
import si.valrinia.POS_local.printing.printer.ThermalPrinterHandler;
import si.valrinia.POS_local.printing.printer.utils.sunmi_printer.utils.AidlUtil;

/**
 * Shows the lines of the extra "contentToPrint" and prints them: on the SUNMI built-in printer,
 * on a PAX terminal, or on the chosen Bluetooth printer. An empty list opens the printer settings.
 */
public class ADocumentRenderer extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance, and nothing here clears it after it runs.
     */
    public static Runnable onPrintSuccessFunction;

    private ArrayList<String> lines;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lines = (ArrayList<String>) getIntent().getSerializableExtra("contentToPrint");
        if (lines == null || lines.isEmpty()) {
            startActivity(new Intent(this, APrinterSettings.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_a_document_renderer);
        ((TextView) findViewById(R.id.DocumentRenderer_Textview_Preview)).setText(preview(lines));
        print();
    }

    private void print() {
        try {
            if (BaseApp.IS_SUNMI) {
                AidlUtil.getInstance().printLines(lines);
                onPrinted();
            } else if (PaxPrinter.isPaxDevice()) {
                PaxPrinter.getInstance().printLines(this, lines);
                onPrinted();
            } else {
                ThermalPrinterHandler.printInvoiceWithRetry(toInvoice(lines), new ThermalPrinterHandler(this, this::onPrinted), this);
            }
        } catch (Exception e) {
            Utility.showErrorDialog(this, "Tiskanje ni uspelo.", e);
        }
    }

    private void onPrinted() {
        if (onPrintSuccessFunction != null) {
            onPrintSuccessFunction.run();
        }
        sendBroadcast(new Intent(GGlobals.BROADCAST_FINISH_PRINTING));
        finish();
    }

    /**
     * The Bluetooth printer gets the text lines and the QR code apart.
     */
    static DllPOSInvoiceResponse.DllInvoice toInvoice(ArrayList<String> lines) {
        ArrayList<DllPOSInvoiceResponse.DllInvoice.InvoiceLine> invoiceLines = new ArrayList<>();
        DllPOSInvoiceResponse.DllInvoice invoice = new DllPOSInvoiceResponse.DllInvoice();
        for (String line : lines) {
            // When several QR lines are present only the last one survives, and the QR is printed
            // after all the text, wherever its line stood. Other lines pass unchanged, markers
            // included, in NORMAL font.
            String qr = qrText(line);
            if (qr != null) {
                invoice.setQrCode(qr);
            } else {
                invoiceLines.add(new DllPOSInvoiceResponse.DllInvoice.InvoiceLine(line, DllPOSInvoiceResponse.DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL));
            }
        }
        invoice.setInvoiceLines(invoiceLines);
        return invoice;
    }

    private static String qrText(String line) {
        int start = line.indexOf("<qrcode>");
        int end = line.indexOf("</qrcode>");
        // 8 is the length of "<qrcode>", and any text outside the tags is dropped. Example:
        // "ab<qrcode>XYZ</qrcode>" gives start 2 and end 13, so substring(10, 13) returns "XYZ".
        return start >= 0 && end > start ? line.substring(start + 8, end) : null;
    }

    private static String preview(ArrayList<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            String qr = qrText(line);
            // Markers are removed wherever they occur in the line, unlike on the SUNMI printer,
            // which needs them around the whole line.
            sb.append(qr != null ? "[QR koda]" : line.replace("{!{!{", "").replace("}!}!}", "")
                    .replace("{C{C{", "").replace("}C}C}", "")).append("\n");
        }
        return sb.toString();
    }
}
