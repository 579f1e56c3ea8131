/*
 * Prints invoice text lines and embedded QR codes on a PAX terminal's built-in printer through the
 * NeptuneLite DAL. One lazily created instance is shared; printLines obtains the printer,
 * initialises it, queues every line through printInvoiceLines, then starts the job and shows the
 * resulting status as a toast. Lines carrying a qrcode tag are turned into a bitmap by generateQR,
 * all others are queued as strings. isPaxDevice lets callers check the device before choosing this
 * printer.
 */
package si.valrinia.POS_local.printing.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import si.valrinia.POS_local.printing.printer.utils.Utils;

/**
 * PaxPrinter - PAX tiskalnik za tiskanje računov
 *
 */
public class PaxPrinter {
    private static final String TAG = "PAX_PRINTER";
    private static PaxPrinter instance;

    private PaxPrinter() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static PaxPrinter getInstance() {
        if (instance == null) {
            instance = new PaxPrinter();
        }
        return instance;
    }


    IDAL dal;

    /**
     * Only a missing printer propagates as an exception; failures after the printer is obtained,
     * including errors rethrown from printInvoiceLines and a missing native library, are logged
     * and shown as a toast instead.
     */
    public void printLines(Context context, ArrayList<String> invoiceLines) throws Exception {
        IPrinter printer = null;
        try {
            // A failure here is only logged, leaving printer null so the check below reports it.
            printer = NeptuneLiteUser.getInstance().getDal(context).getPrinter();
        } catch (Exception e) {
            Log.e(TAG, "Napaka pri inicializaciji PAX tiskalnika: " + e.getMessage());
        }

        if (printer == null) {
            throw new Exception("PAX tiskalnik ni na voljo!");
        }

        try {
            printer.init();

            Log.d(TAG, "Printer initialized successfully");

            printInvoiceLines(printer, invoiceLines);

            // The status returned by start is logged as success only when it is zero, and
            // parseResultMessage turns it into the toast text.
            int status = printer.start();
            if (status == 0) {
                Log.d(TAG, "Print job sent successfully.");
            } else {
                Log.e(TAG, "Print failed with code: " + status);
            }

            String resultMessage = parseResultMessage(status);
            Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();

        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Native library not found or incompatible", e);
            Toast.makeText(context, "Native library error - please check device compatibility", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "Printer communication error", e);
            Toast.makeText(context, "Printer error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Translates a start status into a message; codes outside the listed ones yield "Unknown
     * result: " plus the number, so 7 gives "Unknown result: 7".
     */
    private String parseResultMessage(int result) {
        switch (result) {
            case -16:
                return "Printing is unfinished";
            case -2:
                return "Data package is too long";
            case -4:
                return "Font library not installed";
            case -6:
                return "Cut jam error (E500/E800 only)";
            case -5:
                return "Cover open error (E500/E800 only)";
            case 0:
                return "Success";
            case 1:
                return "Printer is busy";
            case 2:
                return "Out of paper";
            case 3:
                return "Print data packet format error";
            case 4:
                return "Printer malfunction";
            case 8:
                return "Printer overheats";
            case 9:
                return "Printer voltage is too low";
            default:
                return "Unknown result: " + result;
        }
    }


    /**
     * Bold and centre markers are stripped but no formatting command is issued, so marked text
     * prints plain; every line gets a trailing newline before it is queued.
     */
    private void printInvoiceLines(IPrinter printer, ArrayList<String> invoiceLines) throws Exception {
        try {
            for (String line : invoiceLines) {
                String lineToPrint;

                if (line.startsWith("{!{!{") && line.endsWith("}!}!}")) {
                    lineToPrint = line.replace("{!{!{", "").replace("}!}!}", "") + "\n";
                } else if (line.startsWith("{C{C{") && line.endsWith("}C}C}")) {
                    lineToPrint = line.replace("{C{C{", "").replace("}C}C}", "") + "\n";
                } else if (line.startsWith(" ")) {
                    lineToPrint = line + "\n";
                } else {
                    lineToPrint = line + "\n";
                }

                // A line with both qrcode tags prints only the QR bitmap; any text around the tags
                // is dropped.
                if (lineToPrint.contains("<qrcode") && lineToPrint.contains("</qrcode>")) {
                    // The code starts after the first '>' in the line: for
                    // "<qrcode>ABC</qrcode>\n" qrStart is 8 and qrEnd is 11, so the encoded text
                    // is "ABC".
                    int qrStart = lineToPrint.indexOf(">") + 1;
                    int qrEnd = lineToPrint.indexOf("</qrcode>");

                    // An empty or inverted span prints nothing for this line.
                    if (qrStart < qrEnd) {
                        String qrText = lineToPrint.substring(qrStart, qrEnd).trim();

                        Bitmap qrBitmap = generateQR(qrText);

                        if (qrBitmap != null) {
                            printer.printBitmap(qrBitmap);
                        } else {
                            Log.e(TAG, "Failed to generate QR code bitmap.");
                        }
                    }
                } else {
                    printer.printStr(Utils.RemoveSumniks(lineToPrint), null);
                }
            }

            // Three blank lines end the job after the last invoice line.
            printer.printStr("\n\n\n", null);
        } catch (Exception e) {
            // The error is logged here and rethrown, so printLines reports it through its toast.
            Log.e(TAG, "Error while printing invoice line: " + e.getMessage());
            throw e;
        }
    }


    /**
     * Matches "pax" anywhere in the lower-cased brand, model or manufacturer, so any one of the
     * three is enough.
     */
    public static boolean isPaxDevice() {
        String brand = android.os.Build.BRAND.toLowerCase();
        String model = android.os.Build.MODEL.toLowerCase();
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

        Log.d(TAG, "Device info: " + brand + ", " + model + ", " + manufacturer);


        return brand.contains("pax") ||
                model.contains("pax") ||
                manufacturer.contains("pax");
    }

    /**
     * Encodes the text as UTF-8 with medium error correction into a 256x256 matrix and copies it
     * pixel by pixel into an RGB_565 bitmap; returns null when encoding fails, which
     * printInvoiceLines logs instead of printing.
     */
    public Bitmap generateQR(String text) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        try {
            // Define hints for the QR code
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            // Set error correction level to M
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

            // Generate the BitMatrix with specified dimensions (256x256)
            BitMatrix matrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, 256, 256, hints);

            // Create a 256x256 Bitmap for the QR code
            Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);

            // Loop through the matrix and set pixels in the Bitmap based on matrix content
            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < 256; y++) {
                    // matrix.get takes column then row, matching setPixel's x and y, so the code
                    // is not transposed.
                    bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
