/*
 * Exercises the order screen's invoice and save commands end to end, as a user would press them.
 * Two stub servers are used: one serves the data, and the fiscal stub records each invoice it
 * accepted. setUp stores a test PKCS#12 certificate and the registration of premise PP1 and device
 * B1, then restarts both number counters so they are read again from the order store. The helpers
 * press command buttons by their label, pick a payment method in the open dialog, wait for the
 * print activity that ends the chain, and look up orders in the store or export files in the data
 * folder. One test turns fiscalization off through GGlobals.useFiscallization, and tearDown turns
 * it back on.
 */
package si.valrinia.POS_local.finish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.function.Predicate;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationService;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentDobavnicaNumber;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.persistent.GPersistentInvoiceNumber;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.entry.ValriniaOperater;
import si.valrinia.POS_local.orders_full.exporting.racun.RacunExporter;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.print.BtPrinter;
import si.valrinia.POS_local.printing.ADocumentRenderer;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Column;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.stubs.FursServer;

/** Issue 7: NAREDI RACUN (invoice, delivery note) and SHRANI, as a user presses them. */
@RunWith(RobolectricTestRunner.class)
public class IssueInvoiceTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        FursServer.start();
        try (InputStream in = getClass().getResourceAsStream("/furs/certifikat_geslo123.p12")) {
            // The certificate bytes are stored Base64-encoded with flags 0, together with the
            // password that opens them, so that fiscalization can sign with this certificate.
            PersistedFiscallizationCertificate.storeCertificate(app, android.util.Base64.encodeToString(CFurs.readAll(in), 0), "geslo123");
        }
        // What a registration of premise PP1, device B1 stores
        GPersistentFursData.Set("{\"taxnum\":\"12345678\",\"business_premise_id\":\"PP1\",\"electronic_device_id\":\"B1\",\"davcni_zavezanec\":true}");
        // The counters are restarted after the registration is stored, so no number held in a
        // static field by an earlier test carries over.
        restartCounters();
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
        // Restored because nonFiscalSaveAsksForCommentOrExports switches it off, and the static
        // value would otherwise carry into later tests.
        GGlobals.useFiscallization = true;
    }

    /** The counters as a new process starts them: loaded again from the order store. */
    static void restartCounters() throws Exception {
        GPersistentInvoiceNumber.Reset();
        // The delivery-note counter is restarted through its private static field.
        // Integer.MAX_VALUE makes it read its next number again, as the -2 issued after a restart
        // in deliveryNotesNeedBuyerAreNumberedApartAndSigned shows.
        Field f = GPersistentDobavnicaNumber.class.getDeclaredField("currentNumber");
        f.setAccessible(true);
        f.set(null, Integer.MAX_VALUE);
    }

    /**
     * Pre-order depth-first search that returns the first matching view, or null when nothing in
     * the tree matches.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void press(OrdersActivity a, String label) {
        // Buttons are matched by their exact visible text inside the command bar, so accented
        // labels such as LOČILO must be spelled exactly.
        find(a.findViewById(R.id.OrdersTab_CommandButtons_Layout),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(label)).performClick();
        Fixture.waitFor(() -> true);
    }

    /** Picks the payment method in the open dialog and presses OK. */
    static void pay(String method) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The spinner is selected by value rather than by index, and the assertion fails at once
        // if the method is not among its items.
        Spinner s = (Spinner) find(d.getWindow().getDecorView(), v -> v instanceof Spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).equals(method))
                s.setSelection(i);
        assertEquals(method, s.getSelectedItem());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> true);
    }

    /** Waits for the print job the chain ends with and returns its intent. */
    static Intent printed(OrdersActivity a) {
        // A one-element array lets the polling lambda keep the found intent across calls, and
        // started activities without a component are thrown away.
        Intent[] print = {null};
        Fixture.waitFor(() -> {
            // skips the camera permission request of the orders screen
            for (Intent i; print[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (i.getComponent() != null)
                    print[0] = i;
            return print[0] != null;
        });
        // The chain must end in the document renderer, with the progress dialog already closed.
        assertEquals(ADocumentRenderer.class.getName(), print[0].getComponent().getClassName());
        assertFalse("progress closed", Fixture.progressShowing());
        return print[0];
    }

    /**
     * Linear scan of all stored orders by invoice number; delivery notes carry negative numbers
     * such as -1, so the same lookup finds them too.
     */
    static OrderViewModel order(String number) {
        for (OrderViewModel o : OrderStore.Factory.getStore(RuntimeEnvironment.getApplication()).getAllOrders())
            if (o.getInvoiceNumber().equals(number))
                return o;
        return null;
    }

    static String file(String name) throws Exception {
        Path p = Fixture.data.resolve(name);
        // Returns null when the file was never written, which lets tests assert that no export or
        // request file exists.
        return Files.exists(p) ? new String(Files.readAllBytes(p), "Cp1250") : null;
    }

    /** A buyer given as intro text with a tax number. */
    static void buyer(OrdersActivity a) {
        press(a, "Uvodni tekst");
        // The intro-text dialog has two empty fields: the first field found gets the name, then
        // the first one still empty gets the tax number, so the order of filling matters.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(form, v -> v instanceof EditText)).setText("Podjetje d.o.o.");
        ((EditText) find(form, v -> v instanceof EditText && ((EditText) v).getText().length() == 0)).setText("87654321");
        find(form, v -> v instanceof Button && ((Button) v).getText().toString().equals("Ok")).performClick();
    }

    @Test
    public void invoicesAreNumberedFiscalizedExportedAndPrinted() throws Exception {
        OrdersActivity a = Fixture.login();
        BtPrinter.paired();
        // Two scans of the same barcode, a separator and one more item give four list entries.
        a.onAddItemToOrderList("3830000000017");
        a.onAddItemToOrderList("3830000000017");
        press(a, "LOČILO");
        a.onAddItemToOrderList("3830000000048");
        assertEquals(4, a.orderCursor.getOrderList().size());
        // Paying in cash saves the order and clears the list before the print job starts.
        press(a, "NAREDI RACUN");
        pay("Gotovina");
        assertEquals("Seznam je bil shranjen", ShadowToast.getTextOfLatestToast());
        assertTrue(a.orderCursor.getOrderList().isEmpty());
        Intent print = printed(a);

        // The first invoice is number 1, and the fiscal stub maps its EOR to
        // taxnum/premise-device-number. The ZOI has 32 hex characters and the QR code 60 digits,
        // and the separator is not stored, which leaves three rows.
        OrderViewModel o = order("1");
        assertEquals("Gotovina", o.getPaymentMethod());
        assertEquals("12345678/PP1-B1-1", FursServer.invoices.get(o.getEor()));
        assertTrue(o.getZoi().matches("[0-9a-f]{32}") && o.getQrCode().matches("[0-9]{60}"));
        assertTrue(o.getExported());
        assertEquals(3, o.getOriginalOrderList().size()); // without the separator
        // Export files are named premise-device-number; the eslog file holds JSON fields, and the
        // fiscal request and response are saved beside it.
        String eslog = file("PP1-B1-1-eslog.xml");
        assertTrue(eslog, eslog.contains("\"invoiceId\":\"1\"") && !eslog.contains("SEPARATION"));
        assertEquals(o.getXmlFursRequest(), file("furs_PP1-B1-1-request.xml"));
        assertTrue(file("furs_PP1-B1-1-response.xml").contains(o.getEor()));

        // Running the renderer on the print intent sends bytes to the paired stub printer; they
        // must contain an item name, the first 20 characters of the EOR and the ZOI.
        Robolectric.buildActivity(ADocumentRenderer.class, print).setup();
        String bytes = BtPrinter.read();
        assertTrue(bytes, bytes.contains("Kava") && bytes.contains(o.getEor().substring(0, 20)) && bytes.contains(o.getZoi()));

        // After a restart the next invoice, by card (EllyPos off), continues the numbering
        restartCounters();
        // Rebuilding the activity from the same intent gives a fresh screen that uses the
        // restarted counters.
        a = Robolectric.buildActivity(OrdersActivity.class, a.getIntent()).setup().get();
        a.onAddItemToOrderList("3830000000048");
        press(a, "NAREDI RACUN");
        pay("Kartica");
        printed(a);
        o = order("2");
        assertEquals("Kartica", o.getPaymentMethod());
        assertEquals("12345678/PP1-B1-2", FursServer.invoices.get(o.getEor()));
        // A card payment is exported with external id K, while cash uses G, as the JSON test below
        // shows.
        assertTrue(file("PP1-B1-2-eslog.xml").contains("\"externalId\":\"K\""));
    }

    @Test
    public void deliveryNotesNeedBuyerAreNumberedApartAndSigned() throws Exception {
        // This setting makes delivery notes ask for a signature.
        GPersistentString.Set("NACINPLACILAVKLOPIPODPIS", "true");
        OrdersActivity a = Fixture.login();
        a.onAddItemToOrderList("3830000000017");
        a.onAddItemToOrderList("3830000000048");
        press(a, "NAREDI RACUN");
        pay("Dobavnica");
        // Without a buyer the delivery note is refused: a toast shows, no progress dialog stays
        // open, the list is kept and nothing is stored.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Na dobavnici je kupec obvezen podatek!"));
        assertFalse(Fixture.progressShowing());
        assertEquals(2, a.orderCursor.getOrderList().size());
        assertTrue(OrderStore.Factory.getStore(RuntimeEnvironment.getApplication()).getAllOrders().isEmpty());

        // With a buyer set, the same two steps go on to the signature dialog.
        buyer(a);
        press(a, "NAREDI RACUN");
        pay("Dobavnica");

        // The signature dialog: draw a stroke, confirm
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Potrdi".contentEquals(
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        AlertDialog sign = (AlertDialog) ShadowDialog.getLatestDialog();
        // The signature view is found by its simple class name Pad, and a down event followed by a
        // move event draws a stroke before the dialog is confirmed.
        View pad = find(sign.getWindow().getDecorView(), v -> v.getClass().getSimpleName().equals("Pad"));
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 150, 0));
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        printed(a);
        // Waits until no thread named NetworkHandlerThread is left, so background sending has
        // finished before FursServer.invoices is checked.
        Fixture.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(th -> th.getName().equals("NetworkHandlerThread")));

        // The first delivery note is -1. It has no EOR, it is never sent to the fiscal stub and it
        // has no request file, and its signature is kept in the order store and as a Base64 file
        // that starts with the PNG signature bytes.
        OrderViewModel o = order("-1");
        assertEquals("Dobavnica", o.getPaymentMethod());
        assertTrue(o.getEor() == null || o.getEor().isEmpty());
        assertTrue(FursServer.invoices.values().stream().noneMatch(v -> v.endsWith("--1")));
        assertNotNull(OrderStore.Factory.getStore(RuntimeEnvironment.getApplication()).getSignature(o.getId()));
        byte[] png = Base64.getDecoder().decode(file("PP1-B1--1-signature.txt"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        String eslog = file("PP1-B1--1-eslog.xml");
        assertTrue(eslog, eslog.contains("\"buyerTaxnum\":\"87654321\"") && eslog.contains("\"name\":\"Dobavnica\""));
        assertNull(file("furs_PP1-B1--1-request.xml"));

        // An invoice between them keeps its own counter; without the switch no signature is asked
        a.onAddItemToOrderList("3830000000017");
        press(a, "NAREDI RACUN");
        pay("Gotovina");
        printed(a);
        assertNotNull(order("1"));
        // With signing switched off and the counters restarted, the next delivery note continues
        // at -2, and its signature file is written but empty.
        GPersistentString.Set("NACINPLACILAVKLOPIPODPIS", "false");
        restartCounters();
        a.onAddItemToOrderList("3830000000017");
        a.onAddItemToOrderList("3830000000048");
        buyer(a);
        press(a, "NAREDI RACUN");
        pay("Dobavnica");
        printed(a);
        assertNotNull(order("-2"));
        assertEquals("", file("PP1-B1--2-signature.txt"));
    }

    @Test
    public void emptyListAndUnregisteredDeviceAreRefused() throws Exception {
        OrdersActivity a = Fixture.login();
        // An empty list is refused with a toast before any payment dialog opens.
        press(a, "NAREDI RACUN");
        assertEquals("Praznega narocila ne morete shraniti.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Clearing the registration data makes the same button show a refusal dialog instead, and
        // no order is stored.
        GPersistentFursData.Set("");
        a.onAddItemToOrderList("3830000000017");
        press(a, "NAREDI RACUN");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Naprava ni fiskalizirana. Ne morete ustvariti računa"));
        assertTrue(OrderStore.Factory.getStore(RuntimeEnvironment.getApplication()).getAllOrders().isEmpty());
    }

    @Test
    public void nonFiscalSaveAsksForCommentOrExports() throws Exception {
        // With fiscalization off the command is SHRANI: it asks for a comment, stores the comment
        // on order 1 and leaves the order unexported.
        GGlobals.useFiscallization = false;
        OrdersActivity a = Fixture.login();
        a.onAddItemToOrderList("3830000000017");
        press(a, "SHRANI");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText("za s seboj");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> order("1") != null);
        assertEquals("Seznam je bil shranjen", ShadowToast.getTextOfLatestToast());
        assertEquals("za s seboj", order("1").getComment());
        assertFalse(order("1").getExported());

        // With autoexport set to DA, the rebuilt screen exports the saved order 2 by itself and
        // writes narocilo_2.txt.
        GPersistentString.Set("autoexport", "DA");
        a = Robolectric.buildActivity(OrdersActivity.class, a.getIntent()).setup().get();
        a.onAddItemToOrderList("3830000000048");
        press(a, "SHRANI");
        Fixture.waitFor(() -> order("2") != null && order("2").getExported());
        assertEquals("Seznam je bil izvožen", ShadowToast.getTextOfLatestToast());
        assertTrue(file("narocilo_2.txt").contains("Sendvič"));
    }

    @Test
    public void failedFiscalizationLeavesOrderSavedWithoutEorAndStillPrinted() throws Exception {
        OrdersActivity a = Fixture.login();
        int closed;
        // A loopback socket bound to port 0 and then closed gives a port with nothing listening,
        // so sending to furs.address is refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        System.setProperty("furs.address", "http://127.0.0.1:" + closed + "/v1/cash_registers"); // offline
        a.onAddItemToOrderList("3830000000017");
        press(a, "NAREDI RACUN");
        pay("Gotovina");
        printed(a);
        // The order is still saved, exported and printed, with a ZOI but no EOR, and the
        // fiscalization service's check lists it as the one unfiscalized invoice.
        OrderViewModel o = order("1");
        assertTrue(o.getEor() == null || o.getEor().isEmpty());
        assertTrue(o.getZoi().matches("[0-9a-f]{32}"));
        assertTrue(file("PP1-B1-1-eslog.xml") != null);
        assertEquals(1, FiscalizationService.checkAndHandleUnfiscalizedInvoices(app).unfiscallized.size());
    }

    /**
     * Builds a row of normal, left-aligned columns in argument order.
     */
    static Row row(String... values) {
        Row r = new Row();
        for (String v : values)
            r.columns.add(Column.normal(v, "left"));
        return r;
    }

    @Test
    public void exportJsonRoundsCentsAndStornoNegatesQuantities() throws Exception {
        // create reads the logged-in operator from GGlobals, so the operator is set before the
        // export.
        GGlobals.vpisaniOperater = new ValriniaOperater();
        GGlobals.vpisaniOperater.username = "ana";
        GGlobals.vpisaniOperater.taxnum = "12345678";
        OrderViewModel o = new OrderViewModel();
        o.setOriginalHeaderRow(row("Šifra artikla", "Naziv artikla", "Barkoda", "Cena z davkom", "DDV", "Količina", "Komentar", "Popust"));
        o.setOriginalOrderList(new ArrayList<>(Arrays.asList(
                row("1001", "Kava", "", "4,35", "22", "1", "", "0"),
                row("2001", "Sendvič", "", "2,00", "9,5", "1,15", "brez", "10"))));
        o.setDate(new Date());
        o.setInvoiceNumber("7");
        o.setPaymentMethod("Gotovina");
        o.setTxtDavcnaSt("");
        o.setBuyer("P001");
        // The same order is exported twice, first as normal and then as storno.
        for (boolean storno : new boolean[]{false, true}) {
            o.setIsStornoInvoice(storno);
            JsonObject j = JsonParser.parseString(new Gson().toJson(new RacunExporter(null, null, false).create(o))).getAsJsonObject();
            assertEquals("P001", j.get("buyerTaxnum").getAsString());
            assertEquals("{\"externalId\":\"G\",\"name\":\"Gotovina\"}", j.get("paymentMethod").toString());
            assertEquals("{\"username\":\"ana\",\"taxnum\":\"12345678\"}", j.get("valriniaUser").toString());
            String minus = storno ? "-" : "";
            // Amounts become integer hundredths, and the total is the price times the quantity:
            // 4,35 × 1 gives 435, and 2,00 × 1,15 = 2,30 gives 230. The discount of 10 passes
            // through as given and is not taken off the total, and storno negates only the
            // quantity, giving -100 and -115.
            assertEquals("[{\"articleCode\":\"1001\",\"total\":\"435\",\"discount\":\"0\",\"quantity\":\"" + minus + "100\",\"comment\":\"\"},"
                    + "{\"articleCode\":\"2001\",\"total\":\"230\",\"discount\":\"10\",\"quantity\":\"" + minus + "115\",\"comment\":\"brez\"}]",
                    j.get("specifications").toString());
        }
    }
}
