/*
 * Drives the app's background work under Robolectric: the fiscalization service and its warning
 * dialog, the new-year service with its archive screen, the Arhiv browser and the Info dialog.
 * Most tests log in with ReportsUi.fiscalLogin and issue documents through the orders screen.
 * Others reset the OrderStore singleton and save orders straight into it, so the activity or
 * service under test opens that same store. Dialogs are found by waiting for the latest
 * AlertDialog whose message holds given text, and tearDown stops the Fixture server after each
 * test.
 */
package si.valrinia.POS_local.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.valrinia.POS_local.reports.ReportsUi.*;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationEvent;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationService;
import si.valrinia.POS_local.background.background_newyearcheck.ArhivActivity;
import si.valrinia.POS_local.background.background_newyearcheck.NewYearActivity;
import si.valrinia.POS_local.background.background_newyearcheck.NewYearService;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.DatabaseAccessor;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.stubs.FursServer;

/** Background fiscalization, the new-year archive, Arhiv and Info. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Context for tests that build the store, services and activities without going through a
     * login.
     */
    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    /**
     * tap() with no positions only populates the list's child views, which getChildAt needs before
     * a row can be read.
     */
    static String row(ListView list, int position) {
        tap(list);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvOrderNumber)).getText().toString();
    }

    @Test
    public void invoiceIssuedWhileFursIsDownIsFiscalizedFromTheWarning() throws Exception {
        OrdersActivity a = fiscalLogin();
        fursDown();
        OrderViewModel o = issue(a, "Gotovina", KAVA);
        // With FURS unreachable the invoice is saved with an empty EOR yet is still marked
        // exported.
        assertEquals("", o.getEor());
        assertTrue(o.getExported());
        // Restarting FursServer also points furs.address back at it, so the retry can reach FURS.
        FursServer.start();

        ServiceController<FiscalizationService> service = Robolectric.buildService(FiscalizationService.class).create().startCommand(0, 1);
        AlertDialog warning = dialog("Imate nefiskalizirane račune");
        // The message lists invoice 1 with its remaining hours; accepting 46 or 47 keeps the check
        // independent of how the remaining time rounds.
        assertTrue(message(warning), message(warning).matches("(?s).*\n1 - še 4[67] ur.*"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // Fiskaliziraj
        // The response file holding UniqueInvoiceID shows the fiscalization round trip has
        // finished before the store is read.
        Fixture.waitFor(() -> read("furs_PP1-B1-1-response.xml").contains("UniqueInvoiceID"));
        service.destroy();
        String eor = orders(a).get(0).getEor();
        // FursServer recorded the new EOR against the tax number and the full invoice label
        // PP1-B1-1.
        assertEquals("12345678/PP1-B1-1", FursServer.invoices.get(eor));
        assertTrue(read("furs_PP1-B1-1-response.xml").contains(eor));
    }

    @Test
    public void newYearArchivesLastYearAndRestartsNumbering() throws Exception {
        OrdersActivity a = fiscalLogin();
        issue(a, "Gotovina", KAVA);
        // The delivery note is issued to show it is not archived: the counter reads 1 and the only
        // row is Račun 1.
        issue(a, "Dobavnica", SOK);
        Robolectric.buildService(NewYearService.class).create().startCommand(0, 1);
        NewYearActivity year = start(app, NewYearActivity.class);
        dialog("Novo leto je pred vami").getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // NADALJUJ
        Fixture.waitFor(() -> year.findViewById(R.id.arhivListView) != null);
        assertEquals("1", ((TextView) year.findViewById(R.id.arhivOrderCounter)).getText().toString());
        assertEquals("Račun 1", row(year.findViewById(R.id.arhivListView), 0));

        year.findViewById(R.id.exportBackButton).performClick();
        started(year, EntryActivity.class);
        // After archiving, the live store is empty and numbering restarts, so the next invoice
        // gets number 1.
        assertTrue(orders(a).isEmpty());
        assertEquals("1", issue(a, "Kartica", CAJ).getInvoiceNumber());
    }

    @Test
    public void failedNewYearStepsSayWhyAndCloseTheScreen() {
        // Resetting the factory makes the store filled here the one NewYearActivity opens.
        OrderStore.Factory.resetInstance();
        OrderStore store = OrderStore.Factory.getStore(app);
        OrderViewModel o = new OrderViewModel();
        o.setInvoiceNumber("1");
        o.setPaymentMethod("Gotovina");
        o.setDate(new Date());
        // Saved without an EOR, so the new-year step treats it as unfiscalized.
        store.saveOrder(o);
        // Not fiscalized yet, and the user closes the warning
        NewYearActivity year = Robolectric.buildActivity(NewYearActivity.class).setup().get();
        dialog("Novo leto je pred vami").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Imate nefiskalizirane").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Zapri
        AlertDialog later = dialog("try again later");
        // The follow-up dialog cannot be cancelled, so its button, which finishes the screen, is
        // the only way out.
        assertFalse(shadowOf(later).isCancelable());
        later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(year::isFinishing);

        // Fiscalized, but the backup fails: a table of another shape holds the archive's name
        o.setEor("eor-1");
        store.updateOrder(o);
        // A one-column table under last year's archive name makes the backup step fail.
        new DatabaseAccessor(app).getWritableDatabase().execSQL("CREATE TABLE orders_" + (Calendar.getInstance().get(Calendar.YEAR) - 1) + "(x)");
        NewYearActivity again = Robolectric.buildActivity(NewYearActivity.class).setup().get();
        dialog("Novo leto je pred vami").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Arhiviranje ni uspelo").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(again::isFinishing);
        // The failed archive leaves the order in the live store.
        assertEquals(1, store.getAllOrders().size());
    }

    @Test
    public void arhivShowsThirtyPerPageAndPrintsTheSelected() throws Exception {
        OrdersActivity a = fiscalLogin();
        OrderViewModel o = issue(a, "Gotovina", KAVA);
        OrderStore store = OrderStore.Factory.getStore(a);
        // The same object is saved again under numbers 2 to 31, giving 31 invoices.
        for (int n = 2; n <= 31; n++) {
            o.setInvoiceNumber("" + n);
            store.saveOrder(o);
        }
        // Moves them into last year's archive, the one Arhiv lists.
        store.backupOrders("" + (Calendar.getInstance().get(Calendar.YEAR) - 1));

        menu(a, 11);
        ArhivActivity arhiv = start(a, ArhivActivity.class);
        TextView counter = arhiv.findViewById(R.id.arhivOrderCounter);
        ListView list = arhiv.findViewById(R.id.arhivListView);
        // 31 documents make a first page of 30, newest first (Račun 31), and a second page holding
        // Račun 1.
        assertEquals("30", counter.getText().toString());
        assertEquals("Račun 31", row(list, 0));
        arhiv.findViewById(R.id.arhivNextPage).performClick();
        assertEquals("1", counter.getText().toString());
        assertEquals("Račun 1", row(list, 0));
        tap(list, 0);
        arhiv.findViewById(R.id.arhivPrintButton).performClick();
        String printed = printed(arhiv);
        // A reprint from the archive carries KOPIJA and the full invoice label.
        assertTrue(printed, printed.contains("KOPIJA") && printed.contains("PP1-B1-1"));
        arhiv.findViewById(R.id.arhivPrevPage).performClick();
        assertEquals("30", counter.getText().toString());
    }

    @Test
    public void infoShowsVersionOperatorAndDevice() throws Exception {
        OrdersActivity a = fiscalLogin();
        menu(a, 10);
        assertEquals("Verzija: 1.0.14-taxphone\nOperater: ana\nDavčna številka: 12345678\nPoslovni prostor: PP1\nElektronska naprava: B1",
                message(dialog("Verzija")));
    }

    @Test
    public void overdueAfter48HoursAndDeliveryNotesNeverCount() {
        OrderStore.Factory.resetInstance();
        OrderStore store = OrderStore.Factory.getStore(app);
        // h is one hour in milliseconds; 49 hours lies past the 48-hour limit.
        long h = 3600000;
        // Expected: 1 is unfiscalized and overdue, 2 is unfiscalized but recent, 3 has an EOR, and
        // the delivery note -1 counts in neither list.
        Object[][] docs = {{"1", "Gotovina", 49 * h, ""}, {"2", "Kartica", h, ""}, {"3", "Gotovina", 49 * h, "eor-3"},
                {"-1", "Dobavnica", 49 * h, ""}};
        for (Object[] d : docs) {
            OrderViewModel o = new OrderViewModel();
            o.setInvoiceNumber((String) d[0]);
            o.setPaymentMethod((String) d[1]);
            o.setDate(new Date(System.currentTimeMillis() - (long) d[2]));
            o.setEor((String) d[3]);
            store.saveOrder(o);
        }
        FiscalizationEvent e = FiscalizationService.checkAndHandleUnfiscalizedInvoices(app);
        assertEquals(Arrays.asList("1", "2"), numbers(e.unfiscallized));
        assertEquals(Arrays.asList("1"), numbers(e.overdue));
    }

    /**
     * Keeps list order, so the assertions also check the order of the returned invoices.
     */
    static List<String> numbers(List<OrderViewModel> orders) {
        return orders.stream().map(OrderViewModel::getInvoiceNumber).collect(Collectors.toList());
    }
}
