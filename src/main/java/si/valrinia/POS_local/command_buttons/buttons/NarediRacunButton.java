/*
 * Builds the orange invoice command button. A click loads the fiscal data stored under
 * "createInvoice" and asks FinishingProcedureFactory for the fiscal order-finishing flow of the
 * orders screen. It then executes that flow with an empty parameter map and a null second
 * argument. Any exception thrown along the way is caught in the click listener and shown, with its
 * message, through Utility's error dialog.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.order_finishing.FinishingProcedureFactory;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class NarediRacunButton extends CommandButton {
    OrdersActivity aOrdersTab;
    public NarediRacunButton(Context context,OrdersActivity aOrdersTab ) throws Exception {
        super(context);
        this.setText("NAREDI RACUN");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_orange_dark));
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions thrown by the invoice flow are caught below, so a failure reaches
                    // the user as an error dialog.
                    NarediRacunButton.this.onClick(aOrdersTab);
                } catch (Exception e) {
                    Utility.showErrorDialog(aOrdersTab,e.getMessage(),e);
                }
            }
        });

        this.aOrdersTab = aOrdersTab;
    }
    public void onClick(OrdersActivity aOrdersTab) throws Exception {
      FursFiscalData fiscalData = GPersistentFursData.Get("createInvoice");
     new FinishingProcedureFactory().fiscalOrderFinishFlow(aOrdersTab, fiscalData ).Execute(new HashMap<>(), null);
    }
}
