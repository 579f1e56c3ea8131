/*
 * Lays out an indeterminate spinner and a label side by side in code, without XML. Callers can
 * change the label, and show or hide the spinner while the text stays.
 */
package si.valrinia.POS_local.printing.printer.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress bar with a text beside it, shown in the printer discovery dialog.
 */
public class ProgressView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public ProgressView(Context context, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar);

        textView = new TextView(context);
        // Only left padding is set, to separate the text from the spinner.
        textView.setPadding(pad, 0, 0, 0);
        textView.setText(text);
        addView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }
}
