/*
 * Asks the user to confirm before a reimport deletes existing unexported lists. On "DA" it
 * replaces any open progress display with a deleting message and runs the deletion on a new
 * thread. After a successful deletion it closes the progress and then calls the completion
 * callback on that same thread. On "NE" it only closes the progress display. Both buttons are
 * recolored once the dialog is shown.
 */
package si.valrinia.POS_local.entry;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Callable;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.error_handling.Utility;

public class AlertDialogBeforeSharedPreferences {

    EntryActivity activity;
    public AlertDialogBeforeSharedPreferences(EntryActivity activity) {
        this.activity = activity;
    }

    /**
     * deleteAllDataCall runs on a background thread, and onComplete runs on that same thread only
     * after deletion finished without an exception.
     */
    public void alertDialogWarnUser_Before_ClearSharedPreferences(
            Runnable deleteAllDataCall, Callable<Integer> onComplete) {

        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Any earlier progress display is closed first, so only the "deleting" one
                        // stays open.
                        ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                        ApplicationStatusDisplayer.progressOpenOnUiThread(activity, "Nalagam", "Brišem stare podatke.");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    deleteAllDataCall.run();
                                    // Progress is closed before onComplete so the next step starts
                                    // without the deleting message on screen.
                                    ApplicationStatusDisplayer.progressCloseOnUiThread(activity);

                                } catch (Exception e) {
                                    ApplicationStatusDisplayer.progressClose();
                                    ApplicationStatusDisplayer.displayError(
                                            activity, "Problem pri uvažanju. Ali ste povezani na internet?"
                                                    + e.getMessage());
                                    return;
                                }
                                try {
                                    onComplete.call();
                                } catch (Exception e) {
                                    Utility.showErrorDialog(activity, "Problem pri uvažanju.", e);
                                }
                            }
                        }).start();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancelling leaves all data untouched and only closes the progress
                        // display.
                        ApplicationStatusDisplayer.progressClose();

                        break;
                }
            }
        };

        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage("Ob ponovnem uvozu podatkov bodo izbrisani obstoječi neizvoženi in neshranjeni seznami. Ali nadaljujem?")
                .setPositiveButton("DA", dialogClickListener)
                .setNegativeButton("NE", dialogClickListener)
                .create();

        // The buttons are recolored in onShow because AlertDialog creates its buttons only when
        // the dialog is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(GGlobals.BLUE);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(GGlobals.RED);
            }
        });
        alertDialog.show();
    }
}
