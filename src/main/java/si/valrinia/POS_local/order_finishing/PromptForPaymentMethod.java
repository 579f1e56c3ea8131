/*
 * Asks the user for a payment method before the order exists. Execute requires a data map and a
 * null ovm, keeps the map in a field and opens a dropdown. When the user confirms, onClick writes
 * the choice under "paymentMethod" and continues the chain with the same map and a null ovm, so
 * the order is created further down.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.valrinia.POS_local.common.MySimplePositiveDropdownDialog;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.error_handling.Utility;

public class PromptForPaymentMethod extends FinishingOperationBase implements IFinishingOperation, MySimplePositiveDropdownDialog.OnPositiveButtonClickListener {
    HashMap<String, String> data;

    public PromptForPaymentMethod(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        if(data == null)
            throw new IllegalArgumentException("the data argument cannot be null");
        if(ovm != null)
            throw new IllegalArgumentException("Order must be null. It is assumed that it will be created down the IFinishingOperation chain.");
        this.data = data;
        openPaymentMethodDialog(activity);
    }
    @Override
    public void onClick(String paymentMethod) {
        data.put("paymentMethod", paymentMethod);
        try{
            next.Execute(data, null);
        }catch(Exception e){
            Utility.showErrorDialog(activity,"Med izstavljanjem računa je prišlo do napake.", e);
        }
    }
    private void openPaymentMethodDialog(Activity a){
        List<String> nacinNasteviki = new ArrayList<String>();
        String setting = GPersistentString.Get("NACINPLACILAGOTOVINA");
        // A method is offered when its setting is "true" or empty, and any other value hides it;
        // if all three settings hold other values the dropdown has no options.
        if (setting.equals("true") || setting.equals(""))
            nacinNasteviki.add("Gotovina");
        setting = GPersistentString.Get("NACINPLACILAKARTICA");
        if (setting.equals("true") || setting.equals(""))
            nacinNasteviki.add("Kartica");
        setting = GPersistentString.Get("NACINPLACILADOBAVNICA");
        if (setting.equals("true") || setting.equals(""))
            nacinNasteviki.add("Dobavnica");
        String[] opcije = nacinNasteviki.toArray(new String[0]);
        new MySimplePositiveDropdownDialog(a, "Izberite način plačila:", opcije, this).show();
    }
}
