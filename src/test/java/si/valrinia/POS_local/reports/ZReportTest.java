/*
 * Tests the Z report (closing the till), the list of stored Z reports and the X report. Documents
 * are issued through the orders screen, or saved straight into a reset OrderStore, and
 * ObracunRepository creates the numbered Z records. Each Z covers the invoice and delivery-note
 * ranges issued since the previous one, and a Z with nothing new is refused. X reports cover only
 * documents issued after the last Z. Output is checked as BtPrinter bytes or as the joined lines
 * of a print job, with matches() for regexes.
 */
package si.valrinia.POS_local.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static si.valrinia.POS_local.reports.ReportsUi.*;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.obracun.Obracun;
import si.valrinia.POS_local.obracun.ObracunRepository;
import si.valrinia.POS_local.obracun.ZObracunActivity;
import si.valrinia.POS_local.obracun.ZObracunFormatter;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.print.BtPrinter;
import si.valrinia.POS_local.printing.ADocumentRenderer;

/** Z report (Zaključi blagajno), the Z list and the X report. */
@RunWith(RobolectricTestRunner.class)
public class ZReportTest {

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    /**
     * Wrapping in "(?s).*" lets the regex match anywhere across line breaks; a failure shows both
     * the regex and the full text.
     */
    static void matches(String text, String regex) {
        assertTrue(regex + " in\n" + text, text.matches("(?s).*" + regex + ".*"));
    }

    @Test
    public void zReportIsStoredBackedUpPrintedAndListed() throws Exception {
        OrdersActivity a = fiscalLogin();
        // Sets up two invoices, one cash and one card, plus one delivery note, so the report has
        // cash, card and delivery-note totals.
        issue(a, "Gotovina", KAVA, SENDVIC);
        issue(a, "Kartica", CAJ);
        issue(a, "Dobavnica", SOK);
        BtPrinter.paired();

        menu(a, 5);
        dialog("Ali želite zaključiti blagajno?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("natisniti zdaj").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        start(a, ADocumentRenderer.class);
        String bytes = BtPrinter.read();
        // The printer bytes carry the heading without diacritics, while the print-job lines
        // checked later keep them.
        matches(bytes, "Z Obracun st\\.: 1");
        matches(bytes, "Racuni: +1-2\\s");
        matches(bytes, "Dobavnice: +1-1\\s");
        // Cash 6.30 less KAVA's 1.80, which the X test shows, leaves 4.50 for SENDVIC.
        matches(bytes, "Gotovina: +6\\.30\\s");
        matches(bytes, "Kartica: +2\\.00\\s");
        matches(bytes, "SKUPAJ \\(2\\): +8\\.30");   // the delivery note is not cash
        // 4.50 / 1.095 = 4.1096 gives base 4.11, and 4.50 − 4.11 leaves 0.39 tax.
        matches(bytes, "9\\.5% +4\\.11 +0\\.39");
        matches(bytes, "Dobavnice \\(1\\): +2\\.50");
        // The Z also writes a backup file to Birobox whose name ends in part0.bak.
        assertTrue(files(".bak").get(0).matches(".*part0\\.bak"));
        List<Obracun> z = new ObracunRepository(a).getAllZObracun();
        assertEquals(1, z.size());
        // Delivery notes are stored with negative numbers, so the first is -1 even though the
        // report prints 1-1.
        assertEquals("-1", z.get(0).getStartingDobavnicaNumber());

        // The Z list prints the selected report again
        menu(a, 6);
        ZObracunActivity list = start(a, ZObracunActivity.class);
        ListView lv = list.findViewById(R.id.zObracunListView);
        shadowOf(lv).populateItems();
        View row = lv.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The row is chosen by a raw touch down and up rather than performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper for a second then lets the queued selection handlers run before
        // printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(R.id.zObracunPrintButton).performClick();
        String again = printed(list);
        matches(again, "Z Obračun št\\.: 1");
        matches(again, "SKUPAJ \\(2\\): +8\\.30");
    }

    @Test
    public void xReportAfterZCoversOnlyNewerInvoices() throws Exception {
        OrdersActivity a = fiscalLogin();
        issue(a, "Gotovina", SENDVIC);
        menu(a, 5);
        dialog("Ali želite zaključiti blagajno?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The negative button (KASNEJE) skips printing, but the Z record is still stored.
        dialog("natisniti zdaj").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // KASNEJE

        // A second Z with nothing new is refused
        menu(a, 5);
        dialog("Ali želite zaključiti blagajno?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Nimamo nobenih novih dokumentov");
        assertEquals(1, new ObracunRepository(a).getAllZObracun().size());

        issue(a, "Kartica", KAVA);
        menu(a, 7);
        String x = printed(a);
        matches(x, "X Obračun");
        // The X report starts after the Z, so only invoice 2, paid by card, is covered and cash is
        // 0.00.
        matches(x, "Računi: +2-2\\s");
        matches(x, "Gotovina: +0\\.00\\s");
        matches(x, "SKUPAJ \\(1\\): +1\\.80");
    }

    @Test
    public void secondZCoversOnlyNewDeliveryNotes() {
        OrderStore.Factory.resetInstance();
        OrderStore store = OrderStore.Factory.getStore(RuntimeEnvironment.getApplication());
        ObracunRepository repo = new ObracunRepository(RuntimeEnvironment.getApplication());
        java.util.function.Consumer<String> deliveryNote = n -> {
            OrderViewModel o = new OrderViewModel();
            o.setInvoiceNumber(n);
            o.setPaymentMethod("Dobavnica");
            o.setDate(new java.util.Date());
            store.saveOrder(o);
        };
        // Only delivery notes are saved, so each Z range below is made of delivery notes alone.
        deliveryNote.accept("-1");
        deliveryNote.accept("-2");
        repo.createNextZObracun();
        deliveryNote.accept("-3");
        repo.createNextZObracun();
        Obracun second = repo.getAllZObracun().get(1);
        // The second Z starts after the first one's range, so it covers only -3.
        assertEquals("-3 -3", second.getStartingDobavnicaNumber() + " " + second.getEndDobavnicaNumber());
        // fail() throws an AssertionError, which is not a RuntimeException, so a missing refusal
        // escapes the catch.
        try {
            repo.createNextZObracun();
            fail();
        } catch (RuntimeException e) {
            matches(e.getMessage(), "Nimamo nobenih novih");
        }
    }

    @Test
    public void totalsWithCommaAndStornoAreSummed() throws Exception {
        OrderStore.Factory.resetInstance();
        OrderStore store = OrderStore.Factory.getStore(RuntimeEnvironment.getApplication());
        String[][] docs = {{"1", "Gotovina", "12,50 EUR"}, {"2", "Gotovina", "2.50 EUR"}, {"3", "Gotovina", "2,50 EUR"}, {"-1", "Dobavnica", "7,00 EUR"}};
        for (String[] d : docs) {
            OrderViewModel o = new OrderViewModel();
            o.setInvoiceNumber(d[0]);
            o.setPaymentMethod(d[1]);
            o.setTotal(d[2]);
            // Invoice 3 is the storno.
            o.setIsStornoInvoice(d[0].equals("3"));
            o.setDate(new java.util.Date());
            store.saveOrder(o);
        }
        // The Obracun covers invoices 1 to 3 and delivery note -1 only.
        String z = String.join("\n", new ZObracunFormatter(32, false).Format(RuntimeEnvironment.getApplication(),
                new Obracun("1", "3", "-1", "-1", new java.util.Date(), 4, false), "Z"));
        matches(z, "Gotovina: +12\\.50\\s");
        // The storno's "2,50" is read with a decimal comma and listed as negative.
        matches(z, "Storno \\(1\\): +-2\\.50\\s");
        // 12.50 + 2.50 − 2.50 = 12.50 over three invoices, and the delivery note's 7.00 stays
        // outside this total.
        matches(z, "SKUPAJ \\(3\\): +12\\.50");
        matches(z, "Dobavnice \\(1\\): +7\\.00");
    }
}
