/*
 * Builds and shows the payment AlertDialog. It holds a hidden progress bar, a hidden status text
 * and a visible error text, and keeps them in public fields so EllyPos and the mediator can update
 * them. getPositiveButton and dismiss work only after openEllyPosDialog has created the dialog.
 */
package si.valrinia.POS_local.ellypos.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.function.Consumer;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;

public class EllyPosDialogRenderer
{
    public AlertDialog dialog;

    public ProgressBar progressBar;
    public TextView statusTextView;
    public TextView errorTextView;

    public Button getPositiveButton()
    {
        return dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    public void openEllyPosDialog(Activity activity, Consumer<Double> onOkClick, double totalPriceWithTax)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("EllyPOS Payment");

        // Create a linear layout
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);

        // Add progress bar
        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(ProgressBar.GONE);
        layout.addView(progressBar);

        // Add status text view
        statusTextView = new TextView(activity);
        statusTextView.setVisibility(TextView.GONE);
        layout.addView(statusTextView);

        // Add error text view
        errorTextView = new TextView(activity);
        errorTextView.setVisibility(TextView.VISIBLE);
        layout.addView(errorTextView);

        builder.setView(layout);
        // A null listener here, with the real one set after show, replaces AlertDialog's default
        // button handling, which closes the dialog on click. The dialog therefore stays open while
        // the payment runs.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel fires any OnCancelListener on the dialog, which is how the mediator
                // learns to stop polling.
                dialog.cancel();
                ApplicationStatusDisplayer.progressClose();
            }
        });

        // Show the dialog
        dialog = builder.create();
        dialog.show();

        // getButton returns a button only after show, so this must follow dialog.show(). The
        // amount passed to the callback is the one given when the dialog was opened.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick.accept(totalPriceWithTax);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
