/*
 * Tests the Pregled screens opened from the orders menu: entry 1 lists invoices and entry 2 lists
 * delivery notes. Documents are issued while Birobox is down so they start out not exported. The
 * invoice list is then used to reprint one invoice on BtPrinter and to export the selected ones,
 * which writes eslog and response files and sets the exported flag. A second test exports with
 * nothing selected.
 */
package si.valrinia.POS_local.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static si.valrinia.POS_local.reports.ReportsUi.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.pregled.PregledActivity;
import si.valrinia.POS_local.print.BtPrinter;
import si.valrinia.POS_local.printing.ADocumentRenderer;

/** Review of invoices and delivery notes (menu Pregled računov / dobavnic). */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @After
    public void tearDown() {
        // Stops the Fixture server so the next test starts its own.
        Fixture.stopServer();
    }

    /**
     * The caller must populate the list's child views first, for example with tap().
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void invoicesAreListedReprintedAndExported() throws Exception {
        OrdersActivity a = fiscalLogin();
        birobox(false);   // issued offline: not exported yet
        issue(a, "Gotovina", KAVA, SENDVIC);
        issue(a, "Kartica", CAJ);
        issue(a, "Dobavnica", SOK);
        birobox(true);

        menu(a, 1);
        PregledActivity review = start(a, PregledActivity.class);
        ListView list = review.findViewById(R.id.pregledListView);
        // Only the two invoices are listed, so the delivery note is left out.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0);
        // The newest invoice comes first.
        assertEquals("Račun 2", row(list, 0, R.id.tvOrderNumber));
        assertEquals("Fiskaliziran, ni izvožen", row(list, 0, R.id.tvOrderStatus));

        BtPrinter.paired();
        review.findViewById(R.id.pregledPrintButton).performClick();
        start(review, ADocumentRenderer.class);
        String bytes = BtPrinter.read();
        // The printer bytes hold the copy mark, the invoice label and the item name written as
        // "Caj".
        assertTrue(bytes, bytes.contains("KOPIJA") && bytes.contains("PP1-B1-2") && bytes.contains("Caj"));

        // Selecting row 1 as well makes both invoices part of the export.
        tap(list, 1);
        review.findViewById(R.id.pregledExportButton).performClick();
        ListView shown = list;   // reloaded once the exports are done
        // The list is repopulated on each poll because it reloads after the exports finish.
        Fixture.waitFor(() -> {
            tap(shown);
            return row(shown, 0, R.id.tvOrderStatus).equals("Fiskaliziran, izvožen") && row(shown, 1, R.id.tvOrderStatus).equals("Fiskaliziran, izvožen");
        });
        assertEquals(2, orders(review).stream().filter(OrderViewModel::getExported).count());
        assertEquals(Arrays.asList("PP1-B1-1-eslog.xml", "PP1-B1-2-eslog.xml"), files("-eslog.xml"));
        assertEquals(2, files("-response.xml").size());
        // The third stored document is the delivery note, and the export leaves it untouched.
        assertFalse(orders(review).get(2).getExported());   // the delivery note

        menu(a, 2);
        list = start(a, PregledActivity.class).findViewById(R.id.pregledListView);
        tap(list);
        assertEquals(1, list.getAdapter().getCount());
        // The only delivery note is shown as number 1.
        assertEquals("Dobavnica 1", row(list, 0, R.id.tvOrderNumber));
    }

    @Test
    public void nothingSelectedExportsNothing() throws Exception {
        OrdersActivity a = fiscalLogin();
        birobox(false);
        issue(a, "Gotovina", KAVA);
        birobox(true);
        menu(a, 1);
        PregledActivity review = start(a, PregledActivity.class);
        review.findViewById(R.id.pregledExportButton).performClick();
        // Waits 300 ms, then calls waitFor with a condition that is already true, so the toast is
        // read only after that pause.
        Thread.sleep(300);
        Fixture.waitFor(() -> true);
        assertEquals("Izberite dokumente za izvoz.", ShadowToast.getTextOfLatestToast());
        assertTrue(files("-eslog.xml").isEmpty());
        assertFalse(orders(review).get(0).getExported());
    }
}
