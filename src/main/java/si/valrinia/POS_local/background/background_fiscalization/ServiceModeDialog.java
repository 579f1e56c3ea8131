/*
 * Password gate for service mode: the expected password is the date five days from today written
 * as yyyyMMdd, computed on the device. A correct entry sets the process-wide static flag that
 * FiscalizationEventConsumer checks, dismisses the dialog passed in and runs the callback. A wrong
 * entry reopens the prompt, and after three failures the activity is finished. retryCount belongs
 * to the instance, so each new ServiceModeDialog starts counting from zero.
 */
package si.valrinia.POS_local.background.background_fiscalization;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class ServiceModeDialog {
    private static final int MAX_RETRIES = 3;
    /**
     * Retries call showServiceModePasswordDialog again on the same instance, so wrong entries add
     * up across the reopened dialogs.
     */
    private int retryCount = 0;

    /**
     * Static, so once set it applies to every consumer in the process; this class only ever sets
     * it to true.
     */
    public static boolean isServiceModeActive = false;


    public void showServiceModePasswordDialog(Context context, DialogInterface dialog, Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Vnesite geslo za servisni način");

        EditText passwordInput = new EditText(context);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(passwordInput);

        builder.setPositiveButton("Potrdi", (dialogInterface, which) -> {
            String enteredPassword = passwordInput.getText().toString();
            // Example: if today is the 28th of a 30-day month, the expected entry is the 3rd of
            // the next month in yyyyMMdd form.
            if (isCurrentDatePlus5Days(enteredPassword)) {
                isServiceModeActive = true;

                // Dismisses the caller's dialog, such as the critical overdue dialog, not the
                // password dialog.
                dialog.dismiss();
                Toast.makeText(context, "Servisni način aktiviran", Toast.LENGTH_SHORT).show();
                if(callback != null) {
                    callback.onSuccess();
                }

            } else {
                retryCount++;
                // The third wrong entry finishes the screen, which requires context to be an
                // Activity.
                if (retryCount >= MAX_RETRIES) {
                    Toast.makeText(context, "Preveč napačnih poskusov! Aplikacija se zapira.", Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "Napačno geslo. Poskusite znova.", Toast.LENGTH_SHORT).show();
                    // A new password dialog is built for the retry, since the previous one closes
                    // when its positive button is tapped.
                    showServiceModePasswordDialog(context, dialog, callback); // Retry
                }
            }
        });

        // Not cancelable, so the prompt cannot be dismissed without pressing confirm.
        builder.setCancelable(false);
        AlertDialog passwordDialog = builder.create();
        passwordDialog.show();
    }


    // Check if entered date is current date + 5 days
    private boolean isCurrentDatePlus5Days(String enteredDateStr) {
        try {
            // Uses the default time zone and locale. Calendar.add rolls over month and year ends,
            // and the comparison is exact, so extra spaces or separators fail; any exception
            // counts as a wrong password.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 5); // Today + 5 days
            String expectedDate = sdf.format(calendar.getTime());

            return expectedDate.equals(enteredDateStr);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Instance accessor for the static flag.
     */
    public boolean isServiceModeActive() {
        return isServiceModeActive;
    }

    /**
     * Called once, after a correct password, from the positive button handler.
     */
    interface Callback {
        void onSuccess();
    }
}
