/*
 * Builds the orange save command button, which finishes the current order through the regular-save
 * flow from FinishingProcedureFactory. The flow is built only when GGlobals.useFiscallization is
 * off. Export is switched on when the "autoexport" preference is "DA", the same key the settings
 * dialog writes. Any exception during execution is reported with a long toast rather than passed
 * on.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.order_finishing.FinishingProcedureFactory;
import si.valrinia.POS_local.order_finishing.IFinishingOperation;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class SaveButton extends CommandButton {

    OrdersActivity aOrdersTab;



    public SaveButton(Context context, OrdersActivity aOrdersTab ) throws Exception {
        super(context);
        this.setText("SHRANI");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_orange_dark));
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    onSaveClick(aOrdersTab);

            }
        });

        this.aOrdersTab = aOrdersTab;
    }

    public void onSaveClick(OrdersActivity aOrdersTab)  {
        IFinishingOperation finishingOperation = null ;
        if(!GGlobals.useFiscallization) {
            // Only the exact value "DA" enables export, so "NE" or any other stored value disables
            // it.
            boolean doExport = GPersistentString.Get("autoexport").equals("DA");

            finishingOperation = new FinishingProcedureFactory().regularSaveClickFinishingFlow(
                    aOrdersTab,
                    doExport
            );
        }
        try {
            // The flow gets an empty parameter map and a null second argument, the same call shape
            // the invoice button uses.
            finishingOperation.Execute(new HashMap<>(), null);

        }     catch (Exception e) {
            Toast.makeText(aOrdersTab, "Shranjevanje neuspesno!", Toast.LENGTH_LONG).show();
        }
    }
}
