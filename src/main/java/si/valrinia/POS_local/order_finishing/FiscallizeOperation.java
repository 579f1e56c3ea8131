package si.valrinia.POS_local.order_finishing;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.InvoiceFoReal;

/**
 * Fiscalizes the saved order on a worker thread and stores ZOI, QR, EOR and the XML on it. When
 * sending fails (offline), the ZOI is already stored and the chain goes on; the background check
 * re-sends orders without EOR. With stopOnError the failure is thrown instead.
 */
class FiscallizeOperation extends FinishingOperationBase {
    boolean stopOnError;

    FiscallizeOperation(Activity activity, boolean stopOnError, IFinishingOperation next) {
        super(activity, next);
        this.stopOnError = stopOnError;
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        OrderStore store = OrderStore.Factory.getStore(activity.getApplicationContext());
        FursFiscalData ffd = GPersistentFursData.Get("fiscalization");
        try {
            new InvoiceFoReal(GGlobals.IS_PRODUCTION, ffd.getTaxnum(), ffd.getBusinessPremiseId(), ffd.getElectronicDeviceId(),
                    zoi -> store.updateOrder(ovm)).regular(activity, ovm);
            store.updateOrder(ovm);
        } catch (Exception e) {
            Log.e("FiscallizeOperation", "Fiskalizacija računa " + ovm.getInvoiceNumber() + " ni uspela", e);
            if (stopOnError)
                throw e;
        }
        next.Execute(data, ovm);
    }
}
