/*
 * Reacts to the result of a fiscalization check. Unless service mode is active, an error shows an
 * error dialog and reports failure, overdue invoices show a blocking dialog, other unfiscalized
 * invoices show a warning with the time left for each, and no open invoices reports success to the
 * listener. The warning's fiscalize button hands the orders to BatchFiscallizeOrders, which the
 * two-argument constructor builds with this consumer. The event is kept in a field so the
 * service-mode callback can still read its unfiscalized list after the password dialog.
 */
package si.valrinia.POS_local.background.background_fiscalization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.error_handling.Utility;

public class FiscalizationEventConsumer {
    /**
     * The last consumed event, read later by the service-mode success callback.
     */
    FiscalizationEvent event;
    Activity activity;
    BatchFiscallizeOrders batchFiscallize;

    /**
     * Stays null with the one-argument constructor, so success and failure notifications are then
     * skipped.
     */
    FiscalizationEventConsumerListener fiscalizationListener;

    public FiscalizationEventConsumer(Activity activity) {
        this.activity = activity;
        batchFiscallize = new BatchFiscallizeOrders(activity);
    }

    public FiscalizationEventConsumer(Activity activity, FiscalizationEventConsumerListener fiscalizationListener) {
        this.activity = activity;
        batchFiscallize = new BatchFiscallizeOrders(activity,this);
        this.fiscalizationListener = fiscalizationListener;
    }

    /**
     * Once ServiceModeDialog sets its static flag, every later event is ignored: no dialogs and no
     * listener calls.
     */
    public void CunsumeEvent(FiscalizationEvent event) {
        this.event = event;
        if(ServiceModeDialog.isServiceModeActive) {
            return;
        }

        // The checks run in order: an error first, then overdue invoices, then unfiscalized ones,
        // so overdue invoices hide the non-critical warning.
        if (event.error != null) {
            Utility.showErrorDialog(activity, "Pri preverjanju fiskaliziranih računov je prišlo do napake. Prosimo kontaktirajte podporo!", event.error);
            if(fiscalizationListener != null) {
                fiscalizationListener.onFiscalizationFail();
            }
        }
        else if (!event.overdue.isEmpty()) {
            showCriticalUnfiscalizedInvoicesDialog(activity);
        }
        else {
            if(!event.unfiscallized.isEmpty()){
                showNonCriticalUnfiscalizedInvoicesDialog(activity,event.unfiscallized);
            } else {
                if(fiscalizationListener != null) {
                    fiscalizationListener.onFiscalizationSuccess();
                }
            }
        }
    }


    // Exit dialog with option to activate Service Mode
    private void showCriticalUnfiscalizedInvoicesDialog(Context context) {
        // The dialog cannot be cancelled, so the user has to either restart at EntryActivity or
        // enter the service password.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("POZOR")
                .setMessage("Presegli ste FURS omejitev za čas neizvedene fiskalizacije. \nRačun je potrebno fiskalizirati v roku 48 ur od časa izdaje računa. Za servisni način, prosimo pokličite podporo! \nNadaljna uporaba blagajne ni mogoča!")
                .setPositiveButton("PREKLIČI", (dialog, which) -> {
                    // These flags clear the existing task, so the user cannot return to the
                    // current screen with Back.
                    Intent intent = new Intent(context, EntryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                })
                .setNeutralButton("VKLOPI SERVISNI NAČIN", (dialog, which) -> {

                    // Passes this dialog so the password dialog can dismiss it on success; the
                    // callback then shows the non-critical warning if any invoices remain
                    // unfiscalized, and makes no listener call otherwise.
                    new ServiceModeDialog().showServiceModePasswordDialog(context, dialog, ()->{
                        if(!event.unfiscallized.isEmpty()){
                            showNonCriticalUnfiscalizedInvoicesDialog(activity,event.unfiscallized);
                        }
                    });
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void showNonCriticalUnfiscalizedInvoicesDialog(Context context, List<OrderViewModel> unfiscallized) {

            StringBuilder message = new StringBuilder("Imate nefiskalizirane račune:\n\n");
            Date currentDate = new Date();

            for (OrderViewModel order : unfiscallized) {
                // Time left is the limit minus the invoice's age. Example: with a 48-hour limit
                // and an invoice 10 h 30 min old, this gives 37 h 30 min, shown as "37 ur, 30
                // minut". Past the limit the value goes negative, and both parts come out
                // negative.
                long remainingMillis = FiscalizationService.LIMIT_MS - (currentDate.getTime() - order.getDate().getTime());

                long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
                // Total minutes minus the whole hours expressed in minutes, which leaves only the
                // minute part.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMillis));

                message.append(order.getInvoiceNumber()).append(" - še ").append(hours).append(" ur, ").append(minutes).append(" minut\n");
            }

            message.append("\nProsimo, fiskalizirajte jih čim prej.");

            // Create and show the dialog
            new AlertDialog.Builder(context)
                    .setTitle("Opozorilo")
                    .setMessage(message.toString())
                    .setPositiveButton("Fiskaliziraj", (dialog, which) -> {
                        // Tapping fiscalize makes no listener call here; the batch fiscalizer
                        // receives this consumer through the two-argument constructor.
                        batchFiscallize.fiscallizeOrders(unfiscallized);
                    })
                    .setNegativeButton("Zapri", (dialog, which) -> {
                        // Closing the warning counts as a failure for the listener.
                        dialog.dismiss();
                        if(fiscalizationListener != null) {
                            fiscalizationListener.onFiscalizationFail();
                        }
                    })
                    .create()
                    .show();

    }


    /**
     * Callback for the outcome of a consumed event; neither method is called while service mode is
     * active.
     */
    public interface FiscalizationEventConsumerListener {
        void onFiscalizationSuccess();
        void onFiscalizationFail();
    }
}
