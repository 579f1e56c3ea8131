/*
 * Holds one process-wide instance that binds to the SUNMI printer service, keeps its interface and
 * prints receipt lines through it. connectPrinterService must have bound successfully before
 * printLines, which otherwise throws, and a disconnect clears the interface again. Binding
 * failures are only logged, so on non-SUNMI devices callers see no error until they try to print.
 */
package si.valrinia.POS_local.printing.printer.utils.sunmi_printer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Connection to the built-in printer service of SUNMI devices. Elsewhere the service does not
 * bind and nothing is printed through here.
 */
public class AidlUtil {
    private static final String TAG = "AidlUtil";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static AidlUtil instance;
    private IWoyouService woyouService;

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        if (instance == null) {
            instance = new AidlUtil();
        }
        return instance;
    }

    /**
     * onConnected runs once the service is bound; on other devices it never runs.
     */
    public void connectPrinterService(Context context, Callable<Void> onConnected) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface can return null, and in that case onConnected is not called.
                woyouService = IWoyouService.Stub.asInterface(service);
                if (woyouService == null) {
                    return;
                }
                try {
                    onConnected.call();
                } catch (Exception e) {
                    Log.e(TAG, "onConnected", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                woyouService = null;
            }
        };
        try {
            // bindService returns false when no matching service exists; a thrown exception, such
            // as a missing permission, is logged the same way.
            if (!context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, "SUNMI tiskalnik ni na voljo");
            }
        } catch (Exception e) {
            Log.d(TAG, "SUNMI tiskalnik ni na voljo: " + e.getMessage());
        }
    }

    /**
     * Prints the lines with the receipt markup: {!{!{..}!}!} double size, {C{C{..}C}C} centred,
     * a leading space right-aligned, and a line with <qrcode>..</qrcode> as a QR code.
     */
    public void printLines(List<String> lines) throws Exception {
        if (woyouService == null) {
            throw new Exception("SUNMI tiskalnik ni povezan!");
        }
        woyouService.printerInit(null);
        for (String line : lines) {
            int qrStart = line.indexOf("<qrcode>");
            int qrEnd = line.indexOf("</qrcode>");
            // A QR line prints only the text between the tags, centred (alignment 1), then one
            // line wrap, and skips the text markup.
            if (qrStart >= 0 && qrEnd > qrStart) {
                woyouService.setAlignment(1, null);
                woyouService.printQRCode(line.substring(qrStart + 8, qrEnd), 6, 1, null);
                woyouService.lineWrap(1, null);
                continue;
            }
            float size = 24;
            // Alignment comes from the raw line, so a line that starts with a marker is never
            // right-aligned by a space inside it.
            int alignment = line.startsWith(" ") ? 2 : 0;
            // Markers count only when they wrap the whole line. Both kinds together work only with
            // the double-size markers outermost, because that check runs first. Double size means
            // 48 instead of 24.
            if (line.startsWith("{!{!{") && line.endsWith("}!}!}")) {
                line = line.replace("{!{!{", "").replace("}!}!}", "");
                size = 48;
            }
            if (line.startsWith("{C{C{") && line.endsWith("}C}C}")) {
                line = line.replace("{C{C{", "").replace("}C}C}", "");
                alignment = 1;
            }
            woyouService.setAlignment(alignment, null);
            woyouService.printTextWithFont(line + "\n", null, size, null);
        }
        woyouService.lineWrap(3, null);
    }
}
