/*
 * Builds one text from the app version, the operator's username and the stored fiscal data, and
 * shows it in a plain OK dialog.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import androidx.appcompat.app.AlertDialog;

import si.valrinia.POS_local.BuildConfig;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Menu "Info": app version, logged-in operator and the fiscal premise and device.
 */
public class InfoButton {
    OrdersActivity activity;

    public InfoButton(OrdersActivity activity) {
        this.activity = activity;
    }

    public void show() {
        StringBuilder sb = new StringBuilder();
        sb.append("Verzija: ").append(BuildConfig.VERSION_NAME).append("\n");
        // When no operator is logged in, the name is left blank instead of failing.
        sb.append("Operater: ").append(GGlobals.vpisaniOperater != null ? GGlobals.vpisaniOperater.username : "").append("\n");
        // Any exception while reading the fiscal data appends one note in place of the remaining
        // fiscal lines; lines appended before the throw stay.
        try {
            FursFiscalData fursFiscalData = GPersistentFursData.Get("fiscalization");
            sb.append("Davčna številka: ").append(fursFiscalData.getTaxnum()).append("\n");
            sb.append("Poslovni prostor: ").append(fursFiscalData.getBusinessPremiseId()).append("\n");
            sb.append("Elektronska naprava: ").append(fursFiscalData.getElectronicDeviceId());
        } catch (Exception e) {
            sb.append("Naprava ni fiskalizirana.");
        }
        // Builds and shows a dialog, so show must be called on the UI thread.
        new AlertDialog.Builder(activity)
                .setTitle("Info")
                .setMessage(sb.toString())
                .setPositiveButton("OK", null)
                .show();
    }
}
