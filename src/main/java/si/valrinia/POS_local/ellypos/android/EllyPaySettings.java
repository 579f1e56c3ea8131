/*
 * Builds an Ellypay settings section inside a given vertical layout: a bold heading, a checkbox
 * row that enables the integration, and five label-plus-field rows, each filled from
 * GPersistentString under the key constants. save writes the widget values back under the same
 * keys, so it must run only after ellypaySettings has created the widgets. validateEllySettings is
 * static and reads storage directly, with no widgets involved.
 */
package si.valrinia.POS_local.ellypos.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.valrinia.POS_local.data.persistent.GPersistentString;

public class EllyPaySettings
{
    /**
     * These keys are the storage names. EllyPos reads the stored values through these same
     * constants.
     */
    public static final String INTEGRACIJA_ELLYPOS = "INTEGRACIJA_ELLYPOS";
    public static final String ELLYPOS_URL = "ELLYPOS_URL";
    public static final String TERMINAL_ID = "TERMINAL_ID";
    public static final String ECR_ID = "ECR_ID";
    public static final String ECR_SECRET = "ECR_SECRET";
    public static final String TIMEOUT = "TIMEOUT";

    /**
     * Source of the application context used to create every view in this section.
     */
    Activity aOrdersTab;

    public EllyPaySettings(Activity aOrdersTab)
    {
        this.aOrdersTab = aOrdersTab;
    }

    /**
     * Appends the heading and then six rows in a fixed order: checkbox, URL, terminal, ECR ID, ECR
     * secret, timeout. It assigns the widget fields that save later reads, and fills each widget
     * from storage only after all rows exist.
     */
    public void ellypaySettings(LinearLayout llView)
    {
        Context context = aOrdersTab.getApplicationContext();
        TextView tv = new TextView(context);
        tv.setText("Nastavitve Ellypay");
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#13182F"));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, 10, 0, 20);

        llView.addView(tv);

        // The returned checkbox is kept so save can read its checked state.
        cbIntegracijaEllyPOS =
                createCheckBoxSetting(
                    llView,
                    "Omogoči integracijo z EllyPOS",
                    context);

        // The label takes weight 1.0 and the field takes 2.0, so on a 900 px row the label gets
        // about 300 px and the field about 600 px.
        etEllyPOSURL = createEditTextSetting(llView, "EllyPOS URL", context, 2.0f);
        etTerminalID = createEditTextSetting(llView, "Terminal ID", context, 2.0f);
        etEcrID = createEditTextSetting(llView, "ECR ID", context, 2.0f);
        etEcrSecret = createEditTextSetting(llView, "ECR Secret", context, 2.0f);
        etTimeout = createEditTextSetting(llView, "Timeout", context, 2.0f);
        // TYPE_CLASS_NUMBER without sign or decimal flags limits entry to plain digits, so a value
        // like "-5" or "2.5" cannot be typed.
        etTimeout.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The checkbox state comes from the stored flag, using setChecking's rule.
        setChecking(INTEGRACIJA_ELLYPOS, cbIntegracijaEllyPOS);

        etEllyPOSURL.setText(GPersistentString.Get(ELLYPOS_URL));
        etTerminalID.setText(GPersistentString.Get(TERMINAL_ID));
        etEcrID.setText(GPersistentString.Get(ECR_ID));
        etEcrSecret.setText(GPersistentString.Get(ECR_SECRET));
        etTimeout.setText(GPersistentString.Get(TIMEOUT));

    }

    /**
     * The widget fields stay null until ellypaySettings runs; save dereferences all six of them.
     */
    private CheckBox cbIntegracijaEllyPOS;

    private EditText etEllyPOSURL;
    private EditText etTerminalID;
    private EditText etEcrID;
    private EditText etEcrSecret;
    private EditText etTimeout;

    /**
     * Builds a labelled row, puts the checkbox after the label, attaches the row to llView and
     * returns the checkbox so the caller keeps a handle to it.
     */
    private CheckBox createCheckBoxSetting(LinearLayout llView, String label, Context context) {
        LinearLayout ll = createSettingLayout(context, label);
        CheckBox cb =  new CheckBox(context);
        cb.setId(View.generateViewId());
        ll.addView(cb);
        llView.addView(ll);
        return cb;
    }

    /**
     * Same row pattern as the checkbox variant, but the text field gets zero width plus
     * layoutWeight, so the row's space is split by weights rather than by content width.
     */
    private EditText createEditTextSetting(LinearLayout llView, String label, Context context, float layoutWeight) {
        LinearLayout ll = createSettingLayout(context, label);
        EditText et =  new EditText(context);
        et.setId(View.generateViewId());
        et.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                layoutWeight));
        ll.addView(et);
        llView.addView(ll);
        return et;
    }

    /**
     * Returns a horizontal row that holds only the label, weighted 1.0. The caller appends the
     * control and attaches the row to its parent.
     */
    private LinearLayout createSettingLayout(Context context, String label)
    {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(10,10,10,10);
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f));
        tv.setText(label);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.START);
        ll.addView(tv);

        return ll;
    }

    /**
     * Only the exact lowercase text "false" leaves the box unchecked. Any other stored text, such
     * as "FALSE" or "true", checks it. save writes only "true" or "false", so values it wrote
     * round-trip.
     */
    void setChecking(String key, CheckBox cb){
        if(GPersistentString.Get(key).equals("false")){
            cb.setChecked(false);
        }
        else{
            cb.setChecked(true);
        }
    }

    /**
     * The enable flag must be exactly "true", so a stored "TRUE" shows as checked in the form yet
     * fails here. After that check, every one of the five text settings must be non-blank.
     */
    public static boolean validateEllySettings()
    {
        if(!"true".equals(GPersistentString.Get(INTEGRACIJA_ELLYPOS)))
            return false;

        return !(isNullOrEmpty(GPersistentString.Get(ELLYPOS_URL))
                || isNullOrEmpty(GPersistentString.Get(TERMINAL_ID))
                || isNullOrEmpty(GPersistentString.Get(ECR_ID))
                || isNullOrEmpty(GPersistentString.Get(ECR_SECRET))
                || isNullOrEmpty(GPersistentString.Get(TIMEOUT)));
    }

    /**
     * Values are trimmed before the test, so a whitespace-only value such as "   " counts as
     * empty.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Stores the checkbox as the literal strings "true" or "false", which setChecking and
     * validateEllySettings compare against. Text fields are stored exactly as typed, untrimmed.
     */
    public void save()
    {
        GPersistentString.Set(INTEGRACIJA_ELLYPOS, cbIntegracijaEllyPOS.isChecked() ? "true" : "false");
        GPersistentString.Set(ELLYPOS_URL, etEllyPOSURL.getText().toString());
        GPersistentString.Set(TERMINAL_ID, etTerminalID.getText().toString());
        GPersistentString.Set(ECR_ID, etEcrID.getText().toString());
        GPersistentString.Set(ECR_SECRET, etEcrSecret.getText().toString());
        GPersistentString.Set(TIMEOUT, etTimeout.getText().toString());

    }
}
