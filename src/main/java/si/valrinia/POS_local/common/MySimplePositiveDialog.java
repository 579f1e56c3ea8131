package si.valrinia.POS_local.common;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * A title, one text field of the given number of lines and an OK button that hands over the text.
 */
public class MySimplePositiveDialog {
    Context ctx;
    String title;
    int lines;
    OnPositiveButtonClickListener listener;

    public MySimplePositiveDialog(Context ctx, String title, int lines, OnPositiveButtonClickListener listener) {
        this.ctx = ctx;
        this.title = title;
        this.lines = lines;
        this.listener = listener;
    }

    public void show() {
        EditText input = new EditText(ctx);
        input.setLines(lines);
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> listener.onClick(input.getText().toString()))
                .show();
    }

    public interface OnPositiveButtonClickListener {
        void onClick(String input);
    }
}
