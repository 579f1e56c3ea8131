/*
 * Two screen actions for the entry activity, each posted to its UI thread: hiding the soft
 * keyboard and starting the order list activity.
 */
package si.valrinia.POS_local.entry;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * Leaves the entry screen for the order list; both steps may be called from any thread.
 */
public class OrderListActivityTransition {
    EntryActivity activity;

    public OrderListActivityTransition(EntryActivity activity) {
        this.activity = activity;
    }

    public void hideKeyboard() {
        activity.runOnUiThread(() -> {
            View view = activity.getCurrentFocus();
            // With no focused view there is no window token to hide against, so nothing happens.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    public void moveToOrderListActivity() {
        // Only starts the order list; the entry activity is not finished here.
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, OrdersActivity.class)));
    }
}
