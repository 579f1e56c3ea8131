/*
 * Builds and shows a dialog that asks for free text, such as an introduction or a company name. It
 * also has an "SI" checkbox and a numeric partner tax number field. On OK, the values go to an
 * OnPositiveButtonClickListener. The layout is created in code on each show() call. The dialog has
 * no built-in buttons, so a custom OK button decides whether to close it and call the listener.
 */
package si.valrinia.POS_local.common;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class MyClientInfoDialog {

    private Context context;
    private OnPositiveButtonClickListener onPositiveButtonClickListener;
    /**
     * Nothing is built here; every show() call creates a new dialog from the stored context and
     * listener.
     */
    public MyClientInfoDialog(Context context,OnPositiveButtonClickListener onPositiveButtonClickListener) {
        this.context = context;
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public void show()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        TextView tvTitle = new TextView(context);
        tvTitle.setText("Vnesi tekst / naziv podjetja");
        tvTitle.setPadding(10, 20, 10, 20);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(20);
        alertDialog.setCustomTitle(tvTitle);
        LinearLayout container = new LinearLayout(context);

        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText txtUvodniTekst = new EditText(context);
        txtUvodniTekst.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(20,0,20,0);
        txtUvodniTekst.setLayoutParams(layoutParams);
        // Multi-line text input that starts six lines tall; the minimum of three is set
        // afterwards.
        txtUvodniTekst.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        txtUvodniTekst.setSingleLine(false);
        txtUvodniTekst.setLines(6);
        txtUvodniTekst.setMinLines(3);

        txtUvodniTekst.setHint("Vnesi uvodni tekst oziroma\nnaziv podjetja in davčno številko!");
        txtUvodniTekst.setTextSize(18);

        container.addView(txtUvodniTekst);

        TextView TVdavcnaStevilka = new TextView(context);
        TVdavcnaStevilka.setText("Vnesi davčno številko partnerja");


        layoutParams.setMargins(20,-30,20,0);

        TVdavcnaStevilka.setLayoutParams(layoutParams);
        TVdavcnaStevilka.setGravity(Gravity.CENTER);
        TVdavcnaStevilka.setTextColor(Color.BLACK);
        TVdavcnaStevilka.setTextSize(18);


        container.addView(TVdavcnaStevilka);

        LinearLayout davcnaStevilkaLayout = new LinearLayout(context);
        davcnaStevilkaLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams.setMargins(20, 30, 20, 20);
        container.addView(davcnaStevilkaLayout, layoutParams);

        TextView TvSiCode = new TextView(context);
        TvSiCode.setText("SI");
        TvSiCode.setPadding(10,10,10,10);
        TvSiCode.setGravity(Gravity.CENTER);
        TvSiCode.setTextColor(Color.BLACK);
        TvSiCode.setTextSize(18);
        davcnaStevilkaLayout.addView(TvSiCode);

        // The checkbox has no text of its own. Its meaning comes from the "SI" label beside it,
        // and its state reaches the listener as isSI.
        CheckBox checkbox = new CheckBox(context);
        checkbox.setPadding(10,10,10,10);
        checkbox.setGravity(Gravity.CENTER);
        checkbox.setTextColor(Color.BLACK);
        checkbox.setTextSize(20);
        davcnaStevilkaLayout.addView(checkbox);

        EditText txtDavcnaSt = new EditText(context);
        txtDavcnaSt.setGravity(Gravity.CENTER);
        txtDavcnaSt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        txtDavcnaSt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the tax number at 8 characters. The number input type only picks
        // a numeric keyboard.
        txtDavcnaSt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

        davcnaStevilkaLayout.addView(txtDavcnaSt);

        Button EnterButton = new Button(context);
        EnterButton.setText("Ok");
        EnterButton.setTextColor(Color.parseColor("#FFFFFF"));
        EnterButton.setBackgroundColor(Color.parseColor("#10279E"));

        EnterButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(EnterButton);

        alertDialog.setView(container);

        EnterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the checkbox is ticked with an empty tax number, a warning toast is shown and
                // the dialog stays open.
                if(checkbox.isChecked() && txtDavcnaSt.getText().toString().length()==0)
                {
                    Toast.makeText(context,"Opozorilo! Manjka davčna številka! \nVnesi davčno številko!",Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog closes only when at least one field has text, so OK with both fields
                // empty does nothing. For example, empty text with tax number "12345678" and the
                // box unticked closes it and passes ("", false, "12345678").
                if(txtUvodniTekst.getText().length() > 0 || txtDavcnaSt.getText().length() >0 ) {
                    alertDialog.dismiss();
                    // Dismissal happens before the callback, so the listener runs with the dialog
                    // already gone.
                    onPositiveButtonClickListener.onClick(txtUvodniTekst.getText().toString(), checkbox.isChecked(), txtDavcnaSt.getText().toString());
                }
            }
        });

        // getWindow() is available because the dialog was created above; this asks for the soft
        // keyboard to appear with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();
    }


    /**
     * text is the raw entered text. isSI is the checkbox state. taxNumber is a string of at most 8
     * characters and may be empty.
     */
    public interface OnPositiveButtonClickListener {
         void onClick(String text,Boolean isSI,String taxNumber);
    }
}
