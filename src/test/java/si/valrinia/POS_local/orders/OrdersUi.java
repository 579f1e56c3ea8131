/*
 * Acts on the orders screen the way a user would and reads back what it shows, for
 * OrdersScreenTest through a static import. The order cursor and the two total labels are read;
 * clicks go to the command grid and the items list, keys to the window and answers to the latest
 * dialog. button and find search depth-first and return the first match or null. press, gun and
 * answer end with Fixture.waitFor, while tapRow returns straight after the click.
 */
package si.valrinia.POS_local.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/** What a user does and sees on the orders screen. */
class OrdersUi {

    /** Article names (column 1) of the current list; a separator as "SEPARATION". */
    static List<String> names(OrdersActivity a) {
        // A row whose first column is SEPARATION is a separator; any other row gives its second
        // column, the article name.
        List<String> names = new ArrayList<>();
        for (Row r : a.orderCursor.getOrderList())
            names.add(r.columns.get(0).getValue().equals("SEPARATION") ? "SEPARATION" : r.columns.get(1).getValue());
        return names;
    }

    static String totals(OrdersActivity a) {
        // Joins the count label and the price label as they are shown, for example "2 | 3.80 €"
        // for Kava and Čaj.
        return ((TextView) a.findViewById(R.id.total_kolicina_number)).getText() + " | "
                + ((TextView) a.findViewById(R.id.total_price_number)).getText();
    }

    /** The command button with this label, or null. */
    static Button button(View root, String text) {
        // The root is checked before its children, so an outer match wins over any inner one.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text))
            return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }

    static void press(OrdersActivity a, String text) {
        // If no button carries this label, button returns null and the click throws.
        button(a.findViewById(R.id.OrdersTab_CommandButtons_Layout), text).performClick();
        Fixture.waitFor(() -> true);
    }

    static void tapRow(OrdersActivity a, int position) {
        // The list view is taken to be the first child of Items_table. The shadow's
        // performItemClick runs the screen's item click listener as a tap would.
        ListView list = (ListView) ((LinearLayout) a.findViewById(R.id.Items_table)).getChildAt(0);
        shadowOf(list).performItemClick(position);
    }

    /** Keys typed by a barcode gun, ended by Enter. */
    static void gun(OrdersActivity a, String code) {
        View decor = a.getWindow().getDecorView();
        // Each character becomes the key events the virtual keyboard map gives for it, sent to the
        // decor view as a hardware scanner's keystrokes would be. Enter down and up then close the
        // code.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray()))
            decor.dispatchKeyEvent(e);
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Fixture.waitFor(() -> true);
    }

    static AlertDialog dialog() {
        // Casts the newest dialog to the androidx AlertDialog, so a dialog of another class throws
        // here.
        Dialog d = ShadowDialog.getLatestDialog();
        return (AlertDialog) d;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Types into the latest dialog's text field and presses its OK. */
    static void answer(String text) {
        AlertDialog d = dialog();
        // The answer goes into the first EditText found in the dialog's window.
        find(d.getWindow().getDecorView(), EditText.class).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> true);
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
