/*
 * Shows a progress dialog, then passes data and order unchanged to the next link.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.OrderViewModel;

/**
 * Opens the progress dialog that CloseProgressDialog closes.
 */
class OpenProgressDialog extends FinishingOperationBase {

    OpenProgressDialog(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        ApplicationStatusDisplayer.progressOpenOnUiThread(activity, "Prosimo počakajte...", "Izstavljanje dokumenta");
        // next is called without a null check, so this link cannot be the last in a chain.
        next.Execute(data, ovm);
    }
}
