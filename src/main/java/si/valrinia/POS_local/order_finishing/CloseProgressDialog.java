/*
 * One link of the order-finishing chain: it asks for the progress dialog to close on the UI
 * thread, then hands the same data and order to the next link on the calling thread.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.OrderViewModel;

/**
 * Closes the progress dialog (callable from a worker thread), then runs next.
 */
class CloseProgressDialog extends FinishingOperationBase {

    CloseProgressDialog(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        // next must be non-null; a null next throws after the close has already been requested.
        ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
        next.Execute(data, ovm);
    }
}
