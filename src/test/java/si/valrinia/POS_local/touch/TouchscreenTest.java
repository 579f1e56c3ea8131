/*
 * Drives the touchscreen screens under Robolectric by sending taps and clicks to TableButton views
 * and checking labels, colours, the intents that were started and the orders list. Every lookup
 * goes through buttons(), which walks the grid dock's view tree depth-first and collects the
 * visible TableButtons. button() and labels() are built on that walk, and tap() builds on
 * button(). Moving between the orders screen and the touchscreen presses a footer button chosen by
 * child index, takes the intent the shadow recorded and builds the next activity from it. The
 * tests share persistent settings, and tearDown runs after each of them.
 */
package si.valrinia.POS_local.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.elements_fragment.pojos.TableButton;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.persistent.GPersistentTouchscreen;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.full_activity.FullOrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.trimmed.TrimmedOrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreTableColors_TableCursor;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

@RunWith(RobolectricTestRunner.class)
public class TouchscreenTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    @Test
    public void tableGroupArticlesGoToThatTablesOwnList() throws Exception {
        OrdersActivity orders = Fixture.login();
        // This is set before any screen below is built, and the trimmed-screen test sets the same
        // value.
        GPersistentString.Set("NACINPLACILAVKLOPIMIZE", "true");

        Activity touch = toTouchscreen(orders);
        tap(touch, "3");
        tap(touch, "Pijače");
        tap(touch, "Kava");
        tap(touch, "Čaj");
        orders = toOrders(touch);
        assertEquals("Seznam 3", ((TextView) orders.findViewById(R.id.ordersTitle)).getText().toString());
        assertEquals(Arrays.asList("1001", "1002"), listedCodes(orders));

        // On the way back, table 3 should show the occupied colour now that it holds items, while
        // table 5, never used, stays white.
        touch = toTouchscreen(orders);
        assertEquals(Color.parseColor(StoreTableColors_TableCursor.OCCUPIED_COLOR), color(button(touch, "3")));
        assertEquals(Color.WHITE, color(button(touch, "5")));
        tap(touch, "5");
        orders = toOrders(touch);
        assertEquals("Seznam 5", ((TextView) orders.findViewById(R.id.ordersTitle)).getText().toString());
        // Table 5 opens an empty list, so the articles tapped under table 3 did not land in 5's
        // list.
        assertTrue(listedCodes(orders).isEmpty());
    }

    @Test
    public void groupAfterChildlessGroupOpensItsOwnArticles() {
        // There are three groups, and the middle one, "Prazno", has no children.
        GPersistentTouchscreen.Set("[{\"opis\":\"Pijače\",\"nCol\":3,\"children\":[{\"opis\":\"Kava\",\"sifra\":\"1001\"}]},"
                + "{\"opis\":\"Prazno\",\"nCol\":3,\"children\":[]},"
                + "{\"opis\":\"Hrana\",\"nCol\":2,\"children\":[{\"opis\":\"Sendvič\",\"sifra\":\"2001\"},{\"opis\":\"Rogljič\",\"sifra\":\"2002\"}]}]");
        Activity touch = Robolectric.buildActivity(FullOrdersActivity.class).setup().get();
        // Only two labels are expected because buttons() counts visible buttons only, so "Prazno"
        // must not show.
        assertEquals(Arrays.asList("Pijače", "Hrana"), labels(touch));
        tap(touch, "Hrana");
        // "Hrana" is the second button but the third JSON entry. The tap has to open entry 2
        // (Sendvič, Rogljič), not entry 1, which is the empty "Prazno".
        assertEquals(Arrays.asList("Sendvič", "Rogljič"), labels(touch));
    }

    @Test
    public void trimmedScreenMovesOnWithTheGridsLastButton() {
        GPersistentTouchscreen.Set("[{\"opis\":\"Hrana\",\"nCol\":2,\"children\":[{\"opis\":\"Sendvič\",\"sifra\":\"2001\"}]}]");
        GPersistentString.Set("NACINPLACILAVKLOPIMIZE", "true");
        Activity touch = Robolectric.buildActivity(TrimmedOrdersActivity.class).setup().get();
        // In trimmed mode the footer dock has no children, so its buttons move into the grid as
        // its last cell.
        assertEquals(0, ((ViewGroup) touch.findViewById(R.id.touchFooterDock)).getChildCount());
        assertEquals(Arrays.asList("Hrana", "Seznam"), labels(touch));
        tap(touch, "Hrana");
        // Inside a group, the grid's last cell is "Nazaj" instead of "Seznam".
        assertEquals(Arrays.asList("Sendvič", "Nazaj"), labels(touch));
        // performClick calls the click listener directly, with no touch events and no wait on the
        // looper. After "Nazaj" the group level is back, so "Seznam" can be found.
        button(touch, "Nazaj").performClick();
        button(touch, "Seznam").performClick();
        Intent intent = shadowOf(touch).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), intent.getComponent().getClassName());
        // getBooleanExtra falls back to false here, so the assert also fails when the extra is
        // missing.
        assertTrue(intent.getBooleanExtra("istrimmed", false));
    }

    /** The orders screen's footer button "Mize" opens the touchscreen. */
    private static Activity toTouchscreen(OrdersActivity orders) {
        // The footer dock holds one container, and the "Mize" button is that container's first
        // child. Reordering the footer breaks this index.
        ViewGroup footer = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.footerDockOA)).getChildAt(0);
        footer.getChildAt(0).performClick();
        // Robolectric only records the started intent. The activity is then built from that same
        // intent, so its extras reach the new screen.
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(FullOrdersActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullOrdersActivity.class, intent).setup().get();
    }

    /** The touchscreen's footer button "Seznam" opens the orders screen. */
    private static OrdersActivity toOrders(Activity touch) {
        ViewGroup footer = (ViewGroup) ((ViewGroup) touch.findViewById(R.id.touchFooterDock)).getChildAt(0);
        // Child 3 of the touchscreen footer's container is taken to be "Seznam".
        footer.getChildAt(3).performClick();
        Intent intent = shadowOf(touch).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();
    }

    private static List<String> listedCodes(OrdersActivity orders) {
        // getChildAt returns null when Items_table has no child, and the loop guard then gives an
        // empty list instead of throwing.
        ListView list = (ListView) ((LinearLayout) orders.findViewById(R.id.Items_table)).getChildAt(0);
        List<String> codes = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            codes.add(((Row) list.getAdapter().getItem(i)).columns.get(0).getValue());
        return codes;
    }

    /** A finger tap, confirmed once the double-tap time has passed. */
    private static void tap(Activity a, String text) {
        View b = button(a, text);
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up comes 50 ms later at (5,5), which lies
        // inside the button.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // This advances the main looper's clock past the double-tap timeout so that delayed tap
        // handling runs. With Android's usual 300 ms timeout, the clock moves 350 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    private static int color(TableButton b) {
        // This only works if the background is a GradientDrawable; any other drawable throws
        // ClassCastException. The default colour of its ColorStateList is what gets compared with
        // Color ints.
        return ((GradientDrawable) b.getBackground()).getColor().getDefaultColor();
    }

    private static TableButton button(Activity a, String text) {
        for (TableButton b : buttons(a.findViewById(R.id.touchGridDock), new ArrayList<>()))
            if (b.getText().toString().equals(text))
                return b;
        // The failure message lists the visible labels so that a wrong or hidden name is easy to
        // see.
        throw new AssertionError("No button " + text + " in " + labels(a));
    }

    private static List<String> labels(Activity a) {
        List<String> l = new ArrayList<>();
        for (TableButton b : buttons(a.findViewById(R.id.touchGridDock), new ArrayList<>()))
            l.add(b.getText().toString());
        // Labels come in depth-first child order, so the expected lists depend on the order of the
        // layout.
        return l;
    }

    private static List<TableButton> buttons(View v, List<TableButton> found) {
        // Only the view's own visibility is checked, so a button inside a hidden container still
        // counts. A matched TableButton is not searched further.
        if (v instanceof TableButton && v.getVisibility() == View.VISIBLE)
            found.add((TableButton) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                buttons(((ViewGroup) v).getChildAt(i), found);
        return found;
    }
}
