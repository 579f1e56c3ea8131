/*
 * Shows error and warning dialogs through one shared path. An error is first appended to a
 * persistent log, then shown with its message plus the error's text.
 */
package si.valrinia.POS_local.error_handling;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.persistent.GPersistentString;

/**
 * Error and warning dialogs. Callable from any thread: they close an open progress dialog first.
 * Errors are also kept (the last 50000 characters) in the preferences "ErrorLogs".
 */
public class Utility {

    public static void showErrorDialog(Activity activity, String message, Throwable error) {
        // A null error adds neither a stack trace to the log nor a suffix to the dialog.
        String details = error == null ? "" : Log.getStackTraceString(error);
        try {
            String logs = GPersistentString.Get("ErrorLogs") + message + "\n" + details + "\n";
            // Keeps only the newest 50000 characters: a log of 50100 characters drops its first
            // 100.
            GPersistentString.Set("ErrorLogs", logs.substring(Math.max(0, logs.length() - 50000)));
        } catch (Exception e) {}
        show(activity, "Napaka", message + (error == null ? "" : "\n\n" + error));
    }

    public static void showWarningDialog(Activity activity, String message) {
        show(activity, "Opozorilo", message);
    }

    private static void show(Activity activity, String title, String message) {
        activity.runOnUiThread(() -> {
            ApplicationStatusDisplayer.progressClose();
            // The progress dialog is still closed, but no dialog is built on an activity that is
            // finishing.
            if (activity.isFinishing())
                return;
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        });
    }
}
