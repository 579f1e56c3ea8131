/*
 * The static entry point checks that Bluetooth exists and is switched on before leaving the
 * calling thread, so those two failures reach the caller as exceptions. Every later failure is
 * reported by dialog from the worker thread. print opens a new connection per attempt, sends the
 * text lines and then the optional QR code, and closes the connection in finally.
 */
package si.valrinia.POS_local.printing.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import java.io.IOException;

import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.printing.printer.utils.PrinterCommands;
import si.valrinia.POS_local.printing.printer.utils.Utils;

/**
 * Prints an invoice on the Bluetooth receipt printer on a worker thread, reconnecting once when
 * the connection fails. Errors are shown as a dialog; onPrinted runs on the UI thread after
 * success.
 */
public class ThermalPrinterHandler {
    private static final String TAG = "ThermalPrinterHandler";
    private static final int ATTEMPTS = 2;

    private final Activity activity;
    private final Runnable onPrinted;

    public ThermalPrinterHandler(Activity activity) {
        this(activity, null);
    }

    public ThermalPrinterHandler(Activity activity, Runnable onPrinted) {
        this.activity = activity;
        this.onPrinted = onPrinted;
    }

    public static void printInvoiceWithRetry(DllPOSInvoiceResponse.DllInvoice invoice, ThermalPrinterHandler handler, Activity activity) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new Exception("Naprava ne podpira Bluetootha.");
        }
        if (!adapter.isEnabled()) {
            throw new Exception("Bluetooth ni vklopljen.");
        }
        new Thread(() -> {
            try {
                handler.print(adapter, invoice);
                if (handler.onPrinted != null) {
                    activity.runOnUiThread(handler.onPrinted);
                }
            } catch (Exception e) {
                Utility.showErrorDialog(activity, "Tiskanje ni uspelo.", e);
            }
        }).start();
    }

    private void print(BluetoothAdapter adapter, DllPOSInvoiceResponse.DllInvoice invoice) throws Exception {
        // Only IOException is retried, after a 500 ms pause; other exceptions, such as no printer
        // being chosen, leave at once. With ATTEMPTS = 2, attempt 1 fails and waits, then attempt
        // 2 fails and throws the wrapped error.
        for (int attempt = 1; ; attempt++) {
            BluetoothConnectionManager mgr = new BluetoothConnectionManager();
            try {
                mgr.connect(adapter);
                new InvoiceTextPrinter(mgr).printInvoiceText(invoice.getInvoiceLines());
                String qr = invoice.getQrCode();
                if (qr != null && !qr.isEmpty()) {
                    // The QR code is centred, drawn as a 256-by-256-dot raster and followed by
                    // three line feeds.
                    mgr.outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mgr.outputStream.write(Utils.qrCodeRasterCommand(qr, 256));
                    mgr.outputStream.write(PrinterCommands.FEED_LINE);
                    mgr.outputStream.write(PrinterCommands.FEED_LINE);
                    mgr.outputStream.write(PrinterCommands.FEED_LINE);
                }
                return;
            } catch (IOException e) {
                Log.d(TAG, "attempt " + attempt + ": " + e.getMessage());
                if (attempt >= ATTEMPTS) {
                    throw new Exception("Povezava s tiskalnikom ni uspela.", e);
                }
                Thread.sleep(500);
            } finally {
                // Closing in finally also runs before a retry, so each attempt starts with a fresh
                // socket.
                mgr.close();
            }
        }
    }
}
