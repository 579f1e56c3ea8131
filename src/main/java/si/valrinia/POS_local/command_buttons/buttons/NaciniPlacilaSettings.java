/*
 * Wires the payment-method section of a settings dialog to stored string preferences. It reveals
 * the section's rows, loads each checkbox from its preference, and then attaches listeners that
 * write every change straight back. The three keys GOTOVINA, KARTICA and DOBAVNICA are guarded so
 * that at least one stays checked, while the MIZE and PODPIS toggles are saved without any check.
 * The activity passed in serves only as the context of the warning dialog.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.persistent.GPersistentString;

public class NaciniPlacilaSettings {
    Activity aOrdersTab;
    public static final String NACIN_PLACILA_GOTOVINA = "NACINPLACILAGOTOVINA";
    public static final String NACIN_PLACILA_KARTICA = "NACINPLACILAKARTICA";

    public static final String NACIN_PLACILA_DOBAVNICA = "NACINPLACILADOBAVNICA";
    public static final String NACIN_PLACILA_VKLOPI_MIZE = "NACINPLACILAVKLOPIMIZE";
    public static final String NACIN_PLACILA_VKLOPI_PODPIS = "NACINPLACILAVKLOPIPODPIS";

    public NaciniPlacilaSettings(Activity aOrdersTab) {
        this.aOrdersTab = aOrdersTab;
    }

    public  void naciniPlacila(View dialogView){

        dialogView.findViewById(R.id.naciniplacilaL0).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.naciniplacilaL1).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.naciniplacilaL2).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.naciniplacilaL3).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.naciniplacilaL4).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.naciniplacilaL5).setVisibility(View.VISIBLE);

        final CheckBox cbOmogociNacinPlacilaGotovinsko = dialogView.findViewById(R.id.cbOmogociNacinPlacilaGotovinsko);
        final CheckBox cbOmogociNacinPlacilaKartica = dialogView.findViewById(R.id.cbOmogociNacinPlacilaKartica);
        final CheckBox cbOmogociNacinPlacilaDobavnica = dialogView.findViewById(R.id.cbOmogociNacinPlacilaDobavnica);
        final CheckBox cbOmogociNacinPlacilaVklopimize = dialogView.findViewById(R.id.cbOmogociNacinPlacilaVklopimize);
        final CheckBox cbOmogociNacinPlacilaVklopipodpis = dialogView.findViewById(R.id.cbOmogociNacinPlacilaVklopipodpis);

        // Initial states are set before any listener exists. setChecked fires a change listener,
        // so the reverse order would persist values, and could raise the warning, while the dialog
        // is still loading.
        setChecking(NACIN_PLACILA_DOBAVNICA, cbOmogociNacinPlacilaDobavnica);
        setChecking(NACIN_PLACILA_KARTICA,cbOmogociNacinPlacilaKartica);
        setChecking(NACIN_PLACILA_GOTOVINA,cbOmogociNacinPlacilaGotovinsko);
        setChecking(NACIN_PLACILA_VKLOPI_MIZE, cbOmogociNacinPlacilaVklopimize);
        setChecking(NACIN_PLACILA_VKLOPI_PODPIS, cbOmogociNacinPlacilaVklopipodpis);

        // Each guarded key is paired with the other two checkboxes, so its listener can tell
        // whether it is the last one still checked.
        setActionListener(NACIN_PLACILA_GOTOVINA, cbOmogociNacinPlacilaGotovinsko, cbOmogociNacinPlacilaKartica, cbOmogociNacinPlacilaDobavnica);
        setActionListener(NACIN_PLACILA_KARTICA,cbOmogociNacinPlacilaKartica, cbOmogociNacinPlacilaGotovinsko,cbOmogociNacinPlacilaDobavnica);
        setActionListener(NACIN_PLACILA_DOBAVNICA,cbOmogociNacinPlacilaDobavnica,cbOmogociNacinPlacilaGotovinsko,cbOmogociNacinPlacilaKartica);

        setActionListener(NACIN_PLACILA_VKLOPI_MIZE,cbOmogociNacinPlacilaVklopimize);
        setActionListener(NACIN_PLACILA_VKLOPI_PODPIS,cbOmogociNacinPlacilaVklopipodpis);

    }

    /**
     * The MIZE and PODPIS toggles default to off, because only a stored "true" checks them. The
     * three payment keys default to on, because any stored value other than "false" checks them.
     */
    void setChecking(String preference, CheckBox checkBox){
        if(preference.equals(NACIN_PLACILA_VKLOPI_MIZE) || preference.equals(NACIN_PLACILA_VKLOPI_PODPIS)){
            if (GPersistentString.Get(preference).equals("true")) checkBox.setChecked(true);
            else checkBox.setChecked(false);
        }
        else {
            if (GPersistentString.Get(preference).equals("false")) checkBox.setChecked(false);
            else checkBox.setChecked(true);
        }
    }

    /**
     * Guards the last checked payment method. Example: with cb1 and cb2 both unchecked, unchecking
     * cb stores nothing and shows the warning instead. Its OK calls setChecked(true), which
     * re-enters this listener with isChecked true and stores "true". In every other case the new
     * state is stored as "true" or "false".
     */
    void setActionListener(String preference, CheckBox cb, CheckBox cb1, CheckBox cb2){
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked && (!cb1.isChecked()) && (!cb2.isChecked())){
                    new AlertDialog.Builder(aOrdersTab)
                            .setTitle("Opozorilo")
                            .setMessage("Vsaj en način plačila mora biti vklopljen.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    cb.setChecked(true);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else  GPersistentString.Set(preference,isChecked ? "true" : "false");
            }
        });
    }

    /**
     * This is for toggles with no minimum, so every change is stored at once as "true" or "false".
     */
    void setActionListener(String pref, CheckBox cb){
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GPersistentString.Set(pref,isChecked ? "true" : "false");
            }
        });
    }
}
