/*
 * Drives card payment end to end under Robolectric. A local EllyServer gateway approves or refuses
 * payments, FURS receives the invoice, and the real OrdersActivity is operated through its buttons
 * and dialogs. setUp logs in and installs a certificate and FURS device data. Each test then turns
 * EllyPOS on through the settings dialog, which restarts the orders screen, and pays with
 * payByCard. Results are checked on both sides: payment status and amount on the gateway, orders
 * and slips in the OrderStore, and exported files under the key's data folder.
 */
package si.valrinia.POS_local.elly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.stubs.EllyServer;
import si.valrinia.stubs.FursServer;

/** Card payment with EllyPos against the gateway stand-in (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class EllyPosTest {
    /**
     * The ECR id, secret and terminal the gateway is started with; ellySettings types them into
     * the app so the two agree.
     */
    private static final String ECR = "ECR-1", SECRET = "ecr-skrivnost", TERMINAL = "T-1";
    /**
     * Article barcodes that onAddItemToOrderList looks up in the imported code list.
     */
    private static final String KAVA = "3830000000017", SENDVIC = "3830000000048", SOK = "3830000000031";
    private EllyServer elly;
    private OrdersActivity a;

    @Before
    public void setUp() throws Exception {
        elly = new EllyServer(ECR, SECRET, TERMINAL).start();
        // This sets the delay before the gateway settles a payment. The test that has to abandon a
        // payment raises it.
        elly.setApprovalMillis(1200);
        // Reset before login so that a store left by an earlier test is not reused.
        OrderStore.Factory.resetInstance();
        a = Fixture.login();
        // a device registered for FURS (premise PP1, device B1) with its certificate
        FursServer.start();
        try (InputStream in = getClass().getResourceAsStream("/furs/certifikat_geslo123.p12")) {
            PersistedFiscallizationCertificate.storeCertificate(a, Base64.encodeToString(CFurs.readAll(in), 0), "geslo123");
        }
        GPersistentFursData.Set("{\"taxnum\":\"12345678\",\"business_premise_id\":\"PP1\",\"electronic_device_id\":\"B1\",\"davcni_zavezanec\":true}");
    }

    @After
    public void tearDown() {
        // Both servers stop after each test, so the next setUp starts fresh ones on fresh data.
        elly.stop();
        Fixture.stopServer();
    }

    @Test
    public void cardPaymentSavesAndExportsOrderWithSlip() throws Exception {
        ellySettings(SECRET);
        AlertDialog pay = payByCard(KAVA, SENDVIC);
        // Waits until an order is saved and a slip file is exported. Waiting on only one could
        // check the other too early.
        Fixture.waitFor(() -> !orders().isEmpty() && !exported("-ellyslip.txt").isEmpty());

        assertTrue(!pay.isShowing());
        JsonObject payment = elly.payment(GPersistentString.Get("CURR_ELLY_PAYMENT_ID"));
        assertEquals("SUCCESS", payment.get("status").getAsString());
        // The gateway must have been asked for the order total, 6.30 for these two articles.
        assertEquals("6.30", payment.get("amount").getAsString());
        OrderViewModel order = orders().get(0);
        assertEquals("Kartica", order.getPaymentMethod());
        // FURS must hold the invoice under the tax number, premise PP1 and device B1 from setUp,
        // followed by the invoice number.
        assertTrue(FursServer.invoices.containsValue("12345678/PP1-B1-" + order.getInvoiceNumber()));
        String slip = OrderStore.Factory.getStore(a).getEllySlip(order.getId());
        // The stored slip is the narrow text of the gateway's copy slip, unchanged, and the
        // exported file must hold the same text.
        assertEquals(payment.getAsJsonObject("slip").getAsJsonObject("copy").get("textDataNarrow").getAsString(), slip);
        assertTrue(slip.contains("6.30 EUR") && slip.contains("ODOBRENO"));
        Path file = exported("-ellyslip.txt").get(0);
        assertTrue(file.getFileName().toString().endsWith(order.getInvoiceNumber() + "-ellyslip.txt"));
        assertEquals(slip, Files.readString(file));
    }

    @Test
    public void refusedPaymentSavesNothing() throws Exception {
        // The gateway refuses only 2.50, so the test relies on SOK alone totalling that amount.
        elly.refuseAmount("2.50");
        ellySettings(SECRET);
        AlertDialog pay = payByCard(SOK);
        Fixture.waitFor(() -> status(pay).contains("FAILURE"));
        assertTrue(status(pay).contains("Declined by terminal"));

        // Acknowledging the failure closes the pay dialog. An error message then shows, and no
        // order may be saved.
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> !pay.isShowing());
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Plačilo ni bilo uspešno"));
        assertTrue(orders().isEmpty());
        assertEquals("FAILURE", elly.payment(GPersistentString.Get("CURR_ELLY_PAYMENT_ID")).get("status").getAsString());
    }

    @Test
    public void unfinishedEarlierPaymentIsCancelledFirst() throws Exception {
        ellySettings(SECRET);
        // A 60 s approval keeps the first payment open long enough to abandon it at ACCEPTED.
        elly.setApprovalMillis(60000);
        AlertDialog first = payByCard(KAVA);
        Fixture.waitFor(() -> status(first).contains("ACCEPTED"));
        String earlier = GPersistentString.Get("CURR_ELLY_PAYMENT_ID");
        // The negative button closes the dialog but leaves the order list filled, so it is cleared
        // by hand before the second payment.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that is already true just runs the posted UI work once.
        Fixture.waitFor(() -> true);
        assertTrue(!first.isShowing() && !Fixture.progressShowing());
        assertEquals(1, a.orderCursor.getOrderList().size());
        a.onClearOrderList();

        elly.setApprovalMillis(1200);
        AlertDialog second = payByCard(SENDVIC);
        // Waits until the dialog closes or shows an error. The error line must stay empty, so
        // cancelling the earlier payment raised no error.
        Fixture.waitFor(() -> !second.isShowing() || part(second, 2).length() > 0);
        assertEquals("", part(second, 2).getText().toString());
        Fixture.waitFor(() -> !orders().isEmpty());

        // The app must have cancelled the earlier payment on the gateway and replaced the id kept
        // under CURR_ELLY_PAYMENT_ID with the new one.
        JsonObject old = elly.payment(earlier);
        assertEquals("FAILURE", old.get("status").getAsString());
        assertEquals("Cancelled by ECR", old.get("failureReason").getAsString());
        String current = GPersistentString.Get("CURR_ELLY_PAYMENT_ID");
        assertNotEquals(earlier, current);
        assertEquals("SUCCESS", elly.payment(current).get("status").getAsString());
        assertEquals(1, orders().size());
    }

    @Test
    public void wrongSecretShowsServerMessage() throws Exception {
        // With a wrong secret the gateway rejects the ECR, and its message must appear unchanged
        // on the error line.
        ellySettings("napacna");
        AlertDialog pay = payByCard(KAVA);
        Fixture.waitFor(() -> !part(pay, 2).getText().toString().isEmpty());

        assertEquals("Authentication of ECR " + ECR + " failed: wrong secret", part(pay, 2).getText().toString());
        assertTrue(pay.isShowing());
        // No payment id is stored when authentication fails, and the dialog stays open for another
        // try.
        assertEquals("", GPersistentString.Get("CURR_ELLY_PAYMENT_ID"));
        assertTrue(orders().isEmpty());
    }

    /** Fills the EllyPay section of the settings dialog, saves it and takes the restarted screen. */
    private void ellySettings(String secret) {
        find(a.getWindow().getDecorView(), Button.class, b -> b.getText().toString().equals("Nastavitve")).performClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout dock = d.findViewById(R.id.settingsDockLinearLayout);
        ((CheckBox) setting(dock, "Omogoči integracijo z EllyPOS")).setChecked(true);
        ((EditText) setting(dock, "EllyPOS URL")).setText(elly.url());
        ((EditText) setting(dock, "Terminal ID")).setText(TERMINAL);
        ((EditText) setting(dock, "ECR ID")).setText(ECR);
        ((EditText) setting(dock, "ECR Secret")).setText(secret);
        ((EditText) setting(dock, "Timeout")).setText("30");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving starts a new OrdersActivity. It is built from that intent and replaces a, so
        // later steps act on the restarted screen.
        a = Robolectric.buildActivity(OrdersActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /** Puts the articles on the list, issues the invoice with Kartica and presses OK in the EllyPos dialog. */
    private AlertDialog payByCard(String... barcodes) {
        for (String barcode : barcodes)
            a.onAddItemToOrderList(barcode);
        // The invoice button opens a prompt with a payment-method Spinner, and the wait holds
        // until that spinner exists.
        find(a.getWindow().getDecorView(), Button.class, b -> b.getText().toString().equals("NAREDI RACUN")).performClick();
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class, s -> true) != null);
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Spinner method = find(prompt.getWindow().getDecorView(), Spinner.class, s -> true);
        // Kartica is picked by its text, not its position, so the order of methods in the spinner
        // does not matter.
        for (int i = 0; i < method.getCount(); i++)
            if (method.getItemAtPosition(i).equals("Kartica"))
                method.setSelection(i);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A progress dialog may show in between; the wait skips it and takes the first plain
        // AlertDialog.
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK starts the payment. The dialog is returned still open so that tests can watch its
        // status line.
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return pay;
    }

    private static String status(AlertDialog pay) {
        return part(pay, 1).getText().toString();
    }

    /** The EllyPos dialog's views: progress bar, status line, error line. */
    private static TextView part(AlertDialog pay, int index) {
        ProgressBar progress = find(pay.getWindow().getDecorView(), ProgressBar.class, p -> true);
        // The first ProgressBar found anchors the lookup, and the wanted view is taken by position
        // among its siblings.
        return (TextView) ((ViewGroup) progress.getParent()).getChildAt(index);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static View setting(LinearLayout dock, String label) {
        TextView tv = find(dock, TextView.class, t -> t.getText().toString().equals(label));
        // The input is the label's next sibling, at index 1 in the label's parent row.
        return ((ViewGroup) tv.getParent()).getChildAt(1);
    }

    private List<OrderViewModel> orders() {
        return OrderStore.Factory.getStore(a).getAllOrders();
    }

    /**
     * A missing or unreadable folder yields an empty list, so waits on exports simply keep
     * polling.
     */
    private static List<Path> exported(String suffix) {
        try (Stream<Path> files = Files.walk(Fixture.data)) {
            return files.filter(p -> p.toString().endsWith(suffix)).collect(Collectors.toList());
        } catch (Exception e) {
            return List.of();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // The search is depth first, parent before children. It returns the first view of the type
        // that passes the test, or null.
        if (type.isInstance(root) && test.test((T) root))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null)
                    return found;
            }
        return null;
    }
}
