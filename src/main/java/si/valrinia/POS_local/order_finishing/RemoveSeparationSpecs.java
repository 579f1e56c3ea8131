package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.OrderStore;

/**
 * Drops separator rows ("SEPARATION" in column 0) from the saved order, so they reach neither the
 * tax totals nor the export, and stores the order again.
 */
class RemoveSeparationSpecs extends FinishingOperationBase {

    RemoveSeparationSpecs(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        if (ovm.getOriginalOrderList().removeIf(row -> row.columns.get(0).getValue().equals("SEPARATION")))
            OrderStore.Factory.getStore(activity.getApplicationContext()).updateOrder(ovm);
        next.Execute(data, ovm);
    }
}
