/*
 * Fiscalizes the given orders one after another on a single background thread, then exports or
 * re-uploads each order that got an EOR, and reports the outcome on the UI thread. A progress
 * dialog opens before the thread starts and closes once the loop ends. Failures are collected per
 * invoice in two lists. A fiscalization failure skips export for that order, while an export
 * failure does not stop the loop. The closing dialog shows fiscalization failures first, and the
 * listener hears success when the first list is empty, even if export failed.
 */
package si.valrinia.POS_local.background.background_fiscalization;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.order_finishing.ExportOrderOperation;
import si.valrinia.POS_local.orders_full.exporting.racun.RacunExporter;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.InvoiceFoReal;

/**
 * Sends unfiscalized invoices to FURS again on a worker thread, stores the EOR and exports them
 * (for one exported before, its FURS files).
 * With a consumer, its listener learns whether every invoice got an EOR.
 */
public class BatchFiscallizeOrders {
    Activity activity;
    /**
     * Optional; null when built through the one-argument constructor, and then no listener is told
     * anything.
     */
    FiscalizationEventConsumer consumer;

    public BatchFiscallizeOrders(Activity activity) {
        this(activity, null);
    }

    public BatchFiscallizeOrders(Activity activity, FiscalizationEventConsumer consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }

    /**
     * Returns at once because the work runs on a new thread, so callers learn the result only
     * through the dialog, toast or consumer listener. Each order object is changed in place and
     * written to the store.
     */
    public void fiscallizeOrders(List<OrderViewModel> orders) {
        ApplicationStatusDisplayer.progressOpenOnUiThread(activity, "", "Fiskaliziram račune...");
        new Thread(() -> {
            List<String> failed = new ArrayList<>();
            List<String> notExported = new ArrayList<>();
            OrderStore store = OrderStore.Factory.getStore(activity.getApplicationContext());
            for (OrderViewModel order : orders) {
                try {
                    // Read anew for each order; if it throws, that order is counted as failed like
                    // any other exception.
                    FursFiscalData fursFiscalData = GPersistentFursData.Get("fiscalization");
                    // The callback stores the order whenever InvoiceFoReal invokes it, apart from
                    // the explicit store that follows.
                    new InvoiceFoReal(GGlobals.IS_PRODUCTION, fursFiscalData.getTaxnum(), fursFiscalData.getBusinessPremiseId(), fursFiscalData.getElectronicDeviceId(),
                            zoi -> store.updateOrder(order)).regular(activity, order);
                    // Stores whatever fiscal data regular left on the order before the EOR check,
                    // so an order without EOR is still saved.
                    store.updateOrder(order);
                    // A null or empty EOR counts as a failure with this message even when regular
                    // threw nothing.
                    if (order.getEor() == null || order.getEor().isEmpty())
                        throw new Exception("FURS ni vrnil EOR.");
                } catch (Exception e) {
                    failed.add(order.getInvoiceNumber() + ": " + e.getMessage());
                    // Only orders with an EOR reach the export stage.
                    continue;
                }
                try {
                    if (order.getExported()) {
                        // Exported while unfiscalized: only the FURS files are still missing
                        String path = "furs_" + new RacunExporter(activity, DataAccessorSingleton.getInstance(), false).getPath(order);
                        DataAccessorSingleton.getInstance().UploadWithOverwrite(path + "-request.xml", order.getXmlFursRequest());
                        DataAccessorSingleton.getInstance().UploadWithOverwrite(path + "-response.xml", order.getXmlFursResponse());
                    } else {
                        // Export errors reported through the callback and errors thrown below both
                        // land in the same notExported list.
                        new ExportOrderOperation(activity, true, e -> notExported.add(order.getInvoiceNumber() + ": " + e.getMessage()), null)
                                .Execute(new HashMap<>(), order);
                    }
                } catch (Exception e) {
                    notExported.add(order.getInvoiceNumber() + ": " + e.getMessage());
                }
            }
            // Dialogs, toast and listener must run on the UI thread, so control moves back there
            // after the loop.
            activity.runOnUiThread(() -> {
                ApplicationStatusDisplayer.progressClose();
                if (!failed.isEmpty())
                    Utility.showWarningDialog(activity, "Fiskalizacija ni uspela:\n" + String.join("\n", failed));
                else if (!notExported.isEmpty())
                    Utility.showWarningDialog(activity, "Računi so fiskalizirani, izvoz ni uspel:\n" + String.join("\n", notExported));
                else
                    Toast.makeText(activity, "Računi so fiskalizirani.", Toast.LENGTH_SHORT).show();
                // Success means every order got an EOR; export failures do not turn it into a
                // fail.
                if (consumer != null && consumer.fiscalizationListener != null) {
                    if (failed.isEmpty())
                        consumer.fiscalizationListener.onFiscalizationSuccess();
                    else
                        consumer.fiscalizationListener.onFiscalizationFail();
                }
            });
        }).start();
    }
}
