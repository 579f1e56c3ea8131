/*
 * Pauses a finishing chain on a text dialog: Execute only shows the dialog and returns, and the
 * rest of the chain runs later, inside the dialog's callback.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;

import si.valrinia.POS_local.common.MySimplePositiveDialog;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.error_handling.Utility;

/**
 * Asks for a comment, puts it under "comment" and continues from the dialog's OK button.
 */
class InputKomentar extends FinishingOperationBase {

    InputKomentar(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        new MySimplePositiveDialog(activity, "Napiši komentar", 1, text -> {
            data.put("comment", text);
            try {
                // The next link receives null rather than ovm, so links after this one get no
                // order.
                next.Execute(data, null);
            } catch (Exception e) {
                // Execute has already returned by this point, so failures of later links are shown
                // here instead of reaching its caller.
                Utility.showErrorDialog(activity, "Shranjevanje neuspešno!", e);
            }
        }).show();
    }
}
