/*
 * Runs the next operation on a fresh thread and returns at once, so the caller of Execute never
 * sees a failure of the next step. Any exception from next is handed, with the ovm, to onError,
 * which runs on that worker thread.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;
import java.util.function.BiConsumer;

import si.valrinia.POS_local.common.OrderViewModel;

public class NewThread extends FinishingOperationBase implements IFinishingOperation{
    BiConsumer onError;
    public NewThread(Activity activity, IFinishingOperation next, BiConsumer<OrderViewModel, Exception> onError) {
        super(activity, next);
        this.onError = onError;
    }
    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    next.Execute(data, ovm);
                } catch (Exception e) {
                    onError.accept(ovm, e);
                }
            }
        }).start();
    }
}
