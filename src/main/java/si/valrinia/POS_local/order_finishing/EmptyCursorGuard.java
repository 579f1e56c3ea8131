/*
 * Stops the finishing chain when there is nothing to save. If no cursor was given through
 * setCursor, or its order list is empty, a short toast is shown and next is not called; otherwise
 * data and ovm pass on unchanged.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;

public class EmptyCursorGuard extends FinishingOperationBase implements IFinishingOperation {
    ITableCursor cursor;
    public EmptyCursorGuard(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }
    public void setCursor(ITableCursor cursor){
        this.cursor = cursor;
    }
    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        if(cursor == null || cursor != null && cursor.getOrderList().size() == 0) Toast.makeText(activity, "Praznega narocila ne morete shraniti.", Toast.LENGTH_SHORT).show();
        else next.Execute(data, ovm);
    }
}
