/*
 * Exports a batch of stored orders; the caller sets setIndices and setOnSuccess before calling
 * Execute. Execute returns at once, and a background thread reloads the order list and runs an
 * ExportOrderOperation with no next link for each chosen position. Failures from the operation's
 * error callback and exceptions it throws go into one list, each as "invoice number: message".
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;

/**
 * Exports the orders at the given positions of OrderStore.getAllOrders() on a worker thread
 * (each is marked exported), then runs onSuccess on the UI thread. Failures are collected and
 * shown together.
 */
class Multiexport extends FinishingOperationBase {
    private Runnable onSuccess;
    /**
     * Empty by default, so Execute with no indices exports nothing and only runs onSuccess.
     */
    private List<Integer> indices = new ArrayList<>();

    Multiexport(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    void setIndices(List<Integer> indices) {
        this.indices = indices;
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        new Thread(() -> {
            List<String> errors = new ArrayList<>();
            // The list is read inside the thread, so the indices must match the order the store
            // returns at that moment.
            List<OrderViewModel> all = OrderStore.Factory.getStore(activity.getApplicationContext()).getAllOrders();
            for (int idx : indices) {
                OrderViewModel order = all.get(idx);
                try {
                    new ExportOrderOperation(activity, true, e -> errors.add(order.getInvoiceNumber() + ": " + e.getMessage()), null)
                            .Execute(data, order);
                } catch (Exception e) {
                    errors.add(order.getInvoiceNumber() + ": " + e.getMessage());
                }
            }
            if (!errors.isEmpty())
                Utility.showErrorDialog(activity, "Izvoz ni uspel:\n" + String.join("\n", errors), null);
            // onSuccess runs even when some exports failed; it is posted to the UI thread because
            // the loop runs on the worker thread.
            activity.runOnUiThread(() -> {
                if (onSuccess != null)
                    onSuccess.run();
            });
        }).start();
    }
}
