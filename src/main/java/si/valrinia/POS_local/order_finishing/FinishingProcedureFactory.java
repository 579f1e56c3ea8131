/*
 * Builds the chains of finishing operations used when an order is saved, exported or issued as a
 * fiscal invoice. Each method wires operations back to front, handing each one to the constructor
 * of the step before it, and returns the head, which the caller starts with Execute. Steps
 * configured by setters, the save and the empty-cursor guard, get their cursor from the same
 * OrdersActivity, so the guard checks the same order that is later saved.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.List;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.ellypos.android.EllyPaySettings;
import si.valrinia.POS_local.ellypos.android.dialog.EllyPos;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.order_finishing.printing.PrintOrderOperation;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class FinishingProcedureFactory {

    /**
     * Chain order is empty-cursor guard, then InputKomentar only when doExport is false,
     * then the local save. When the flag is true, an export on a new thread follows the save.
     */
    public IFinishingOperation regularSaveClickFinishingFlow(OrdersActivity ordersTab, boolean doExport){
        // Stays null when no export is wanted; the save then has no next and the chain ends after
        // it.
        IFinishingOperation innerBatch = null;
        if(doExport) {
            // NewThread moves the export off the UI thread; its error handler runs on that worker,
            // so it posts the dialog back with runOnUiThread.
            ExportOrderOperation exporting = new ExportOrderOperation(ordersTab, false,
                    (e) -> Utility.showWarningDialog(ordersTab,"Export failed!"),
                    null);
            innerBatch = new NewThread(ordersTab, exporting,
                    (ovm, e) -> ordersTab.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.showErrorDialog(ordersTab, "Prišlo je do napake pri shranjevanju", e);
                        }
                    }));
        }
        String successMsg = doExport ? "Seznam je bil izvožen" : "Seznam je bil shranjen";
        IFinishingOperation saveLocal = new SaveOrderFromCursorOperation(ordersTab, innerBatch);
        ((SaveOrderFromCursorOperation)saveLocal).setIzstavljalec(GGlobals.vpisaniOperater);
        ((SaveOrderFromCursorOperation)saveLocal).setOnSuccessMsg(successMsg);
        ((SaveOrderFromCursorOperation)saveLocal).setOnSaveSuccessfulCallback(() -> ordersTab.onClearOrderList());
        ((SaveOrderFromCursorOperation)saveLocal).setCursor(ordersTab.orderCursor);

        // The comment dialog is placed only in a plain save; with doExport the guard leads
        // straight to the save.
        IFinishingOperation IOPossibleDialogBeforeMainFlow =
                !doExport ? new InputKomentar(ordersTab, saveLocal) : saveLocal;


        IFinishingOperation emptyCursorGuard = new EmptyCursorGuard(ordersTab, IOPossibleDialogBeforeMainFlow);
        ((EmptyCursorGuard)emptyCursorGuard).setCursor(ordersTab.orderCursor);
        return emptyCursorGuard;
    }
    /**
     * The returned guard first makes sure the data accessor singleton exists, then runs
     * Multiexport with the given indices and onSuccess; Multiexport has no next.
     */
    public IFinishingOperation narociloExportingActivity(Activity activity, List<Integer> indices, Runnable onSuccess){
        Multiexport multiexport = new Multiexport(activity, null);
        multiexport.setOnSuccess(onSuccess);
        multiexport.setIndices(indices);
        return new DataAccessorInstantiatedGuard(activity, multiexport);
    }
    public IFinishingOperation fiscalOrderFinishFlow(OrdersActivity ordersTab, FursFiscalData ffd) throws Exception{
        // Thrown before any operation is built, so nothing in the chain runs without fiscal data.
        if(ffd == null)
            throw new Exception("Pred kreiranjem dokumentov morate nujno registrirati napravo za fiskalizacijo.");
        // This single export instance is shared by every route below; after it, the progress
        // dialog is closed and the order printed with ffd. Its error handler does nothing.
        ExportOrderOperation exporting = new ExportOrderOperation(ordersTab, true, e -> {}, new CloseProgressDialog(ordersTab, new PrintOrderOperation(ordersTab, true, ffd, null)));
        // Payment method "Dobavnica" goes to the inner branch: Signature and then export when the
        // setting is "true", otherwise export directly. Any other method is fiscalized first, then
        // exported.
        IFinishingOperation signatureIOBranch = new Branch(
                ovm -> {
                    return ovm.getPaymentMethod().equals("Dobavnica");
                },//condition method
                new FiscallizeOperation(ordersTab, false, exporting),//on false
                new Branch(
                        ovm -> {
                            // A signature is requested only when the stored signature setting is
                            // exactly "true".
                            return GPersistentString.Get("NACINPLACILAVKLOPIPODPIS").equals("true");
                        },//condition method
                        exporting,//on false
                        new Signature(ordersTab, exporting)//on true
                )//on true
        );
        // Every step after the local save runs on one worker thread; an exception thrown there is
        // shown as a dialog posted to the UI thread.
        IFinishingOperation innerBatch = new NewThread(ordersTab, signatureIOBranch,
                (ovm, e) -> ordersTab.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showErrorDialog(ordersTab, "Prišlo je do napake pri izstavitvi računa", e);
                    }
                })
        );
        IFinishingOperation removeSeparation = new RemoveSeparationSpecs(ordersTab, innerBatch);
        IFinishingOperation saveLocal = new SaveOrderFromCursorOperation(ordersTab, removeSeparation);
        ((SaveOrderFromCursorOperation)saveLocal).setIzstavljalec(GGlobals.vpisaniOperater);
        ((SaveOrderFromCursorOperation)saveLocal).setOnSuccessMsg("Seznam je bil shranjen");
        ((SaveOrderFromCursorOperation)saveLocal).setOnSaveSuccessfulCallback(() -> ordersTab.onClearOrderList());
        ((SaveOrderFromCursorOperation)saveLocal).setCursor(ordersTab.orderCursor);
        ((SaveOrderFromCursorOperation)saveLocal).SetFursFiscalData(ffd);

        // This branch tests the raw data map because no OrderViewModel exists yet; the save
        // creates it. Card payments with valid EllyPay settings go through EllyPos before saving,
        // and every other case saves directly.
        IFinishingOperation branchEllyPay = new Branch(
                data -> {
                    // The "paymentMethod" key is put by PromptForPaymentMethod, which runs earlier
                    // in this chain.
                    String paymentMethod = data.get("paymentMethod");
                    return paymentMethod.equals("Kartica") && EllyPaySettings.validateEllySettings();
                },
                saveLocal,//on false
                new EllyPos(ordersTab, ordersTab.orderCursor.getSumOfArticlesOnOrderList().doubleValue(), saveLocal),//on true
                true
        );
        // Run order: guard, payment prompt, progress dialog, EllyPay branch, save,
        // RemoveSeparationSpecs, worker thread, payment-method branch, export, close progress,
        // print.
        IFinishingOperation openProgress = new OpenProgressDialog(ordersTab, branchEllyPay);
        IFinishingOperation prompt = new PromptForPaymentMethod(ordersTab, openProgress);
        IFinishingOperation emptyCursorGuard = new EmptyCursorGuard(ordersTab, prompt);
        ((EmptyCursorGuard)emptyCursorGuard).setCursor(ordersTab.orderCursor);
        return emptyCursorGuard;
    }
}
