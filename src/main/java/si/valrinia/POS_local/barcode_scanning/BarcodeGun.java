/*
 * Wraps the order screen's window callback so that printable key presses are buffered, and Enter
 * hands the collected text to the activity as an article code. Keys the gun uses are consumed; all
 * other keys go to the wrapped callback.
 */
package si.valrinia.POS_local.barcode_scanning;

import android.view.KeyEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * A hardware barcode gun types the code as keys and ends it with Enter. The order screen's window
 * callback is wrapped once to collect those keys and add the article.
 */
public class BarcodeGun {

    public static void initiate(OrdersActivity activity) {
        Window window = activity.getWindow();
        // The instanceof check keeps repeated calls from wrapping the wrapper again.
        if (!(window.getCallback() instanceof GunCallback))
            window.setCallback(new GunCallback(window.getCallback(), activity));
    }

    static class GunCallback extends WindowCallbackWrapper {
        private final OrdersActivity activity;
        private final StringBuilder code = new StringBuilder();

        GunCallback(Window.Callback wrapped, OrdersActivity activity) {
            super(wrapped);
            this.activity = activity;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean enter = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            int c = event.getUnicodeChar();
            // Enter with an empty buffer is passed on, so Enter keeps its normal meaning when
            // nothing was typed.
            if (enter && code.length() > 0) {
                // Both down and up events are consumed, but only the down event acts, so each key
                // counts once; for example, keys 4, 0, 1 and then Enter yield "401".
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String barcode = code.toString().trim();
                    code.setLength(0);
                    activity.onAddItemToOrderList(barcode);
                }
                return true;
            }
            // Control characters and keys with no Unicode character, such as arrows, fall through
            // to the wrapped callback.
            if (!enter && c > 0 && !Character.isISOControl(c)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    code.append((char) c);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
