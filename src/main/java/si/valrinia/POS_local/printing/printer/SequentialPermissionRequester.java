/*
 * Asks for a list of Android runtime permissions one at a time, moving on only after each is
 * granted. requestPermissionsSequentially starts or resumes the walk from currentPermissionIndex,
 * and the owning Activity must forward its onRequestPermissionsResult here so the walk can
 * advance. A denial stops the walk at that permission and reports it to the listener; calling
 * requestPermissionsSequentially again asks for the same permission.
 */
package si.valrinia.POS_local.printing.printer;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SequentialPermissionRequester {

    private final Activity activity;
    private final List<String> permissions;
    private final int requestCode;

    private SequentialPermissionResultListener listener;
    /**
     * Position of the next permission to check; it advances on a grant or an already-granted
     * permission, never on a denial.
     */
    private int currentPermissionIndex = 0;

    public SequentialPermissionRequester(Activity activity, List<String> permissions, int requestCode, SequentialPermissionResultListener listener) {
        this.activity = activity;
        // Copied, so later changes to the caller's list do not shift what the index points at.
        this.permissions = new ArrayList<>(permissions);
        this.requestCode = requestCode;

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        this.listener = listener;
    }

    public void setListener(SequentialPermissionResultListener listener) {
        this.listener = listener;
    }

    public void requestPermissionsSequentially() {
        // Also reached at once for an empty list, so the listener hears that all are granted
        // without any prompt.
        if (currentPermissionIndex >= permissions.size()) {
            if(listener != null){
                listener.onAllPermissionsGranted();
            }
            return; // All permissions granted
        }

        String currentPermission = permissions.get(currentPermissionIndex);

        if (ContextCompat.checkSelfPermission(activity, currentPermission) != PackageManager.PERMISSION_GRANTED) {
            // Every request carries the same requestCode; results with another code are ignored in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{currentPermission}, requestCode);
        } else {
            // Already-granted permissions advance without a prompt; the recursion gets one level
            // deeper for each such permission in a row.
            currentPermissionIndex++;
            requestPermissionsSequentially(); // Skip already-granted permissions
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {

            // Only the first result is read because each request asks for a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                currentPermissionIndex++;
                requestPermissionsSequentially();
            } else {
                // The permission asked for, read from the list: an interrupted request has empty arrays.
                String permission = this.permissions.get(currentPermissionIndex);
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

                // After a denial, a false rationale answer is treated as a permanent denial, which
                // gets its own callback instead of onPermissionDenied.
                if(!shouldShowRequestPermissionRationale){
                    listener.onPermissionDeniedPermanently(permission);
                    return;
                }
                listener.onPermissionDenied(permission);
            }
        }
    }

    public interface SequentialPermissionResultListener {
        void onAllPermissionsGranted();
        void onPermissionDenied(String permission);
        void onPermissionDeniedPermanently(String permission);
    }
}
