/*
 * Sends report lines to the print activity either at once or after a confirmation dialog.
 * Whichever path is taken, onDone is called once, after the printing decision.
 */
package si.valrinia.POS_local.order_finishing.printing;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import si.valrinia.POS_local.printing.ADocumentRenderer;

/**
 * Prints a report now, or (printLater) asks first: a Z report can also be printed later from
 * the Z list. Call on the UI thread.
 */
public class PrintImmediatelyOrDelay_Switch {
    boolean printLater;
    Activity activity;
    Runnable onDone;

    public PrintImmediatelyOrDelay_Switch(boolean printLater, Activity activity, Runnable onDone) {
        this.printLater = printLater;
        this.activity = activity;
        this.onDone = onDone;
    }

    public void Go(ArrayList<String> lines) {
        if (!printLater) {
            print(lines);
            onDone.run();
            return;
        }
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // the caller continues only through one of the two buttons and onDone is not skipped.
        new AlertDialog.Builder(activity)
                .setMessage("Obračun je shranjen. Ga želite natisniti zdaj? Kasneje ga lahko natisnete iz pregleda Z obračunov.")
                .setCancelable(false)
                .setPositiveButton("NATISNI", (dialog, which) -> {
                    print(lines);
                    onDone.run();
                })
                .setNegativeButton("KASNEJE", (dialog, which) -> onDone.run())
                .show();
    }

    private void print(ArrayList<String> lines) {
        // Printing means starting the renderer activity with the lines as the contentToPrint
        // extra; onDone runs right after the activity is started, not after the print has
        // finished.
        activity.startActivity(new Intent(activity, ADocumentRenderer.class).putExtra("contentToPrint", lines));
    }
}
