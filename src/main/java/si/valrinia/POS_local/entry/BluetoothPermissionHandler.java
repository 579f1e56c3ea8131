/*
 * Wraps the Android runtime permission flow for Bluetooth connect and scan behind a two-method
 * callback. The constructor either reports success at once or starts the system request. The host
 * activity must forward its permission results to onRequestPermissionsResult, which reports the
 * outcome through the same callback.
 */
package si.valrinia.POS_local.entry;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the Bluetooth permissions the printers need (Android 12 and later). A denial is
 * reported, then the start goes on: only Bluetooth printing needs them.
 */
public class BluetoothPermissionHandler {
    /**
     * Tags the request so onRequestPermissionsResult can ignore results that belong to other
     * permission requests of the same activity.
     */
    private static final int REQUEST_CODE = 4711;
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    PermissionRequestResult cb;

    public BluetoothPermissionHandler(Activity activity, PermissionRequestResult cb) {
        this.cb = cb;
        // The callback fires synchronously inside the constructor here, before the constructor
        // returns. Below Android 12 (API S) the check is skipped entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || allGranted(activity)) {
            cb.onPermissionGranted();
        } else {
            // Returns at once; the answer arrives later, and only if the activity passes its
            // result on to this handler.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    private static boolean allGranted(Activity activity) {
        for (String p : PERMISSIONS)
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE)
            return;
        // An empty result array, as when the dialog is dismissed, counts as denied. Example:
        // results [GRANTED, DENIED] leave granted false.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults)
            granted &= r == PackageManager.PERMISSION_GRANTED;
        if (!granted)
            cb.onPermissionDenied();
        // Runs in both cases, so after a denial the callback receives onPermissionDenied and then
        // onPermissionGranted.
        cb.onPermissionGranted();
    }

    public interface PermissionRequestResult {
        void onPermissionGranted();
        void onPermissionDenied();
    }
}
