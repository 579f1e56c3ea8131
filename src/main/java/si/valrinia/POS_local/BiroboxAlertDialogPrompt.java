/*
 * Shows a yes/no confirmation dialog and, when yes is chosen, runs the supplied task on a
 * background thread behind a progress indicator. Choosing yes swaps any open indicator for one
 * with the loading title and text, then starts a thread that calls onYes. That thread closes the
 * indicator whether the task returns or throws. On failure it shows failPrompt followed by the
 * exception message. Choosing no only closes progress.
 */
package si.valrinia.POS_local;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Callable;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;

public class BiroboxAlertDialogPrompt {
    /**
     * The Integer returned by onYes is ignored; only whether the call throws decides between
     * silent success and the error message.
     */
    public void show(
            Activity activity,
            String prompt,
            String loadingPromptTitle,
            String loadingPrompt,
            String failPrompt,
            Callable<Integer> onYes
    ) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                        ApplicationStatusDisplayer.progressOpenOnUiThread(activity, loadingPromptTitle, loadingPrompt);
                        // The task runs off the UI thread so the click handler returns at once;
                        // progressClose and displayError are then called from this worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onYes.call();
                                    ApplicationStatusDisplayer.progressClose();
                                } catch (Exception e) {
                                    ApplicationStatusDisplayer.progressClose();
                                    ApplicationStatusDisplayer.displayError(activity, failPrompt + e.getMessage());
                                }
                            }
                        }).start();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        ApplicationStatusDisplayer.progressClose();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alertDialog = builder.setMessage(prompt)
                .setPositiveButton("DA", dialogClickListener)
                .setNegativeButton("NE", dialogClickListener)
                .create();

        // AlertDialog.getButton gives the buttons only after the dialog has been shown, which is
        // why the colours are applied in the show listener rather than after create.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(GGlobals.BLUE);

                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(GGlobals.RED);
            }
        });

        alertDialog.show();
    }
}
