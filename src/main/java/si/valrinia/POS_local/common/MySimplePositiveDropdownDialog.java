/*
 * Builds a Spinner over the options each time show() is called and puts it in an AlertDialog with
 * the title and an OK button. Pressing OK passes the selected option's text to the listener. The
 * constructor only stores its arguments, so nothing is built before show(), and every call to it
 * builds a fresh spinner and dialog.
 */
package si.valrinia.POS_local.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

/**
 * A title, a dropdown of the options and an OK button that hands over the chosen option.
 */
public class MySimplePositiveDropdownDialog {
    Context ctx;
    String title;
    String[] options;
    OnPositiveButtonClickListener listener;

    public MySimplePositiveDropdownDialog(Context ctx, String title, String[] options, OnPositiveButtonClickListener listener) {
        this.ctx = ctx;
        this.title = title;
        this.options = options;
        this.listener = listener;
    }

    public void show() {
        Spinner spinner = new Spinner(ctx);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(spinner)
                .setPositiveButton("OK", (dialog, which) -> {
                    Object selected = spinner.getSelectedItem();
                    // With an empty options array the spinner has no selection, so OK just closes
                    // the dialog and the listener is not called.
                    if (selected != null)
                        listener.onClick(selected.toString());
                })
                .show();
    }

    public interface OnPositiveButtonClickListener {
        void onClick(String selected);
    }
}
