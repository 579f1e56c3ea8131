package si.valrinia.POS_local.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.buttons.SetBuyerButton;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentDobavnicaNumber;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.printing.ADocumentRenderer;
import si.valrinia.POS_local.sifranti.sifrantpartnerjev.BuyersActivity;
import si.valrinia.stubs.BiroboxServer;
import si.valrinia.stubs.FursServer;

/** A fiscalized device (premise PP1, device B1) and what a user does with documents and reports. */
class ReportsUi {
    static final String KAVA = "3830000000017", CAJ = "3830000000024", SOK = "3830000000031", SENDVIC = "3830000000048";

    /** Birobox and FURS stand-ins, the premise registered, "ana" on the orders screen. */
    static OrdersActivity fiscalLogin() throws Exception {
        Fixture.startServer();
        java.lang.reflect.Field f = GPersistentDobavnicaNumber.class.getDeclaredField("currentNumber");
        f.setAccessible(true);
        f.set(null, Integer.MAX_VALUE);   // numbering kept from an earlier test reloads from the store
        FursServer.start();
        OrdersActivity a = Fixture.login();
        try (InputStream in = ReportsUi.class.getResourceAsStream("/furs/certifikat_geslo123.p12")) {
            PersistedFiscallizationCertificate.storeCertificate(a, android.util.Base64.encodeToString(CFurs.readAll(in), 0), "geslo123");
        }
        GPersistentFursData.Set("{\"taxnum\":\"12345678\",\"business_premise_id\":\"PP1\",\"electronic_device_id\":\"B1\",\"davcni_zavezanec\":true}");
        return a;
    }

    /** FURS unreachable: furs.address points at a closed loopback port (FursServer.start() undoes it). */
    static void fursDown() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("furs.address", "http://127.0.0.1:" + s.getLocalPort() + "/v1/cash_registers");
        }
    }

    /** The Birobox stand-in stops, or starts again on the same folder. */
    static void birobox(boolean up) throws Exception {
        Fixture.stopServer();
        if (up) {
            Fixture.server = BiroboxServer.start(Fixture.data.getParent(), 0);
            System.setProperty("birobox.address", Fixture.server.address());
        }
    }

    static List<OrderViewModel> orders(Activity a) {
        return OrderStore.Factory.getStore(a).getAllOrders();
    }

    /** NAREDI RACUN with the payment method (a delivery note gets buyer P001); returns the saved document. */
    static OrderViewModel issue(OrdersActivity a, String method, String... barcodes) {
        int before = orders(a).size();
        for (String b : barcodes)
            a.onAddItemToOrderList(b);
        if (method.equals("Dobavnica")) {
            find(a.getWindow().getDecorView(), SetBuyerButton.class, "Partner").performClick();
            Intent pick = started(a, BuyersActivity.class);
            shadowOf(a).receiveResult(pick, 1, new Intent().putExtra(BuyersActivity.EXTRA_CHOSEN_BUYER, 1));
        }
        find(a.getWindow().getDecorView(), Button.class, "NAREDI RACUN").performClick();
        AlertDialog prompt = dialog();
        Spinner spinner = find(prompt.getWindow().getDecorView(), Spinner.class, null);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(method))
                spinner.setSelection(i);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(a, ADocumentRenderer.class);   // printing ends the chain
        List<OrderViewModel> all = orders(a);
        assertEquals(before + 1, all.size());
        return all.get(all.size() - 1);
    }

    /** Waits for the activity a starts next, which must be of class c. */
    static Intent started(android.content.ContextWrapper a, Class<?> c) {
        Intent i;
        do {   // permission requests are not screens of the app
            Fixture.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            i = shadowOf(a).getNextStartedActivity();
        } while (i.getComponent() == null);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T start(android.content.ContextWrapper from, Class<T> c) {
        return Robolectric.buildActivity(c, started(from, c)).setup().get();
    }

    /** The printed lines a print job was started with. */
    @SuppressWarnings("unchecked")
    static String printed(Activity from) {
        return String.join("\n", (List<String>) started(from, ADocumentRenderer.class).getSerializableExtra("contentToPrint"));
    }

    static void menu(OrdersActivity a, int id) {
        a.findViewById(R.id.button_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once it is an AlertDialog with buttons. */
    static AlertDialog dialog() {
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog once it shows a message containing text. */
    static AlertDialog dialog(String text) {
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the list rows at these positions. */
    static void tap(ListView list, int... positions) {
        shadowOf(list).populateItems();
        for (int p : positions)
            list.getChildAt(p).performClick();
    }

    /** A file on the Birobox stand-in, "" while it is missing. */
    static String read(String name) {
        try {
            return new String(Files.readAllBytes(Fixture.data.resolve(name)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Files on the Birobox stand-in whose names end so. */
    static List<String> files(String suffix) throws Exception {
        try (Stream<Path> s = Files.list(Fixture.data)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text)))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
