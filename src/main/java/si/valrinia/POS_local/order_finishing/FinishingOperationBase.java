package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

/**
 * Holds the activity and the next link of the chain.
 */
public abstract class FinishingOperationBase implements IFinishingOperation {
    protected Activity activity;
    protected IFinishingOperation next;

    public FinishingOperationBase(Activity activity, IFinishingOperation next) {
        this.activity = activity;
        this.next = next;
    }
}
