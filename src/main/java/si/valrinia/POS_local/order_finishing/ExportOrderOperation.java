package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;
import java.util.function.Consumer;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.exporting.racun.RacunExporter;

/**
 * Uploads a saved order to the Birobox server and marks it exported; runs on a worker thread.
 * A fiscal document goes through RacunExporter, a plain order as its serialized content. A failure
 * goes to onError on this thread; when onError returns, next still runs (the receipt prints offline).
 */
public class ExportOrderOperation extends FinishingOperationBase {
    boolean fiscal;
    Consumer<Exception> onError;

    public ExportOrderOperation(Activity activity, boolean fiscal, Consumer<Exception> onError, IFinishingOperation next) {
        super(activity, next);
        this.fiscal = fiscal;
        this.onError = onError;
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        try {
            if (fiscal)
                new RacunExporter(activity, DataAccessorSingleton.getInstance(), ovm.getPaymentMethod().equals("Dobavnica")).Export(ovm);
            else
                DataAccessorSingleton.getInstance().UploadWithOverwrite("narocilo_" + ovm.getInvoiceNumber() + ".txt", ovm.getContent());
            ovm.setExported(true);
            OrderStore.Factory.getStore(activity.getApplicationContext()).updateOrder(ovm);
        } catch (Exception e) {
            onError.accept(e);
        }
        if (next != null)
            next.Execute(data, ovm);
    }
}
