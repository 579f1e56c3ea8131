/*
 * Saves the order held by the cursor to the local OrderStore, then hands the saved OrderViewModel
 * to the next operation. Execute requires a data map and a null ovm. saveOrder builds the model
 * with OrderViewModelCreator from the cursor, izstavljalec and the "comment" and "paymentMethod"
 * entries, checks the buyer, adds the ffd ids when set, assigns and advances a number, and stores
 * any "ellyslip". The cursor, izstavljalec, message and callback setters must be called before
 * Execute, as the factory does.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentDobavnicaNumber;
import si.valrinia.POS_local.data.persistent.GPersistentInvoiceNumber;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.entry.ValriniaOperater;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;

public class SaveOrderFromCursorOperation extends FinishingOperationBase implements IFinishingOperation {
    ITableCursor cursor;
    ValriniaOperater izstavljalec;
    Runnable onSuccessCallback;
    String onSuccessMsg;
    FursFiscalData ffd = null;

    public SaveOrderFromCursorOperation(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }
    public void setIzstavljalec(ValriniaOperater izstavljalec){
        this.izstavljalec = izstavljalec;
    }
    public void setOnSuccessMsg(String onSuccessMsg){
        this.onSuccessMsg = onSuccessMsg;
    }
    public void setOnSaveSuccessfulCallback(Runnable onSuccessCallback){
        this.onSuccessCallback = onSuccessCallback;
    }
    public void setCursor(ITableCursor cursor){
        this.cursor = cursor;
    }
    public void SetFursFiscalData(FursFiscalData ffd){
        this.ffd = ffd;
    }
    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        if(data == null)
            throw new IllegalArgumentException("the data argument must not be null");
        if(ovm != null)
            throw new IllegalArgumentException("This class requires ovm to be null, because it creates an OrderViewModel\n"
                    + " and then passes it down the chain of IFinishingOperation instances!");
        // If the save throws, the progress dialog closes, the failure toast is shown and next is
        // not executed. An error of next comes after a save and is shown as such.
        try {
            OrderViewModel toSave = saveOrder(data);
            // The callback and toast are posted to the UI thread and not waited for, so next may
            // start before they run. onSuccessCallback is called without a null check, so it must
            // be set.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    onSuccessCallback.run();
                    Toast.makeText(activity, onSuccessMsg, Toast.LENGTH_SHORT).show();
                }
            });
            // In a plain save next is null and the chain ends here.
            if(next != null)
                try {
                    next.Execute(data, toSave);
                } catch (Exception e) {
                    Utility.showErrorDialog(activity, "Seznam je bil shranjen, nadaljevanje ni uspelo.", e);
                }
        }catch(Exception e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApplicationStatusDisplayer.progressClose();
                    Toast.makeText(activity, "Shranjevanje seznama neuspešno!" + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            });
        }
    }
    private OrderViewModel saveOrder(HashMap<String, String> data) throws Exception {
        OrderStore store = OrderStore.Factory.getStore(activity.getApplicationContext());
        // A missing key becomes an empty string, and an empty payment method is not "Dobavnica",
        // so it takes an invoice number.
        String komentar = data.containsKey("comment") ? data.get("comment") : "";
        String nacinPlacila = data.containsKey("paymentMethod") ? data.get("paymentMethod") : "";
        OrderViewModel ovm = new OrderViewModelCreator(cursor, izstavljalec).setAllValues(komentar, nacinPlacila);
        // A "Dobavnica" needs a buyer: either the partner code is set, or both the header text and
        // the tax number are non-empty. For example, no partner, header text "X" and an empty tax
        // number throws.
        if(ovm.getPaymentMethod().equals("Dobavnica") &&
                ((ovm.getBuyer() == null || ovm.getBuyer().equals(""))&&
                (ovm.getUvodniTekst()== null ||  ovm.getUvodniTekst().equals("") || ovm.getTxtDavcnaSt() == null || ovm.getTxtDavcnaSt().equals("")))){
            throw new Exception("Na dobavnici je kupec obvezen podatek!");
        }
        if(ffd != null){
            ovm.setBusinessPremiseId(ffd.getBusinessPremiseId());
            ovm.setElectronicDeviceId(ffd.getElectronicDeviceId());
        }
        // There are two counters: "Dobavnica" uses GPersistentDobavnicaNumber, every other method
        // GPersistentInvoiceNumber. Each is read before the save and advanced only after
        // store.saveOrder returns, so a failed save leaves it unchanged.
        if(!ovm.getPaymentMethod().equals("Dobavnica"))
        {
            ovm.setInvoiceNumber(GPersistentInvoiceNumber.Get() + "");
            store.saveOrder(ovm);
            GPersistentInvoiceNumber.Next();
        }else {
            ovm.setInvoiceNumber(GPersistentDobavnicaNumber.Get() + "");
            store.saveOrder(ovm);
            GPersistentDobavnicaNumber.Next();
        }

        // Uses ovm.getId() after the order has been saved, and stores the slip on the model and in
        // the store.
        if(data.containsKey("ellyslip")){
            String slip = data.get("ellyslip");
            ovm.setEllySlip(slip);
            store.saveEllySlip(ovm.getId(), slip);
        }
        return ovm;
    }
}
