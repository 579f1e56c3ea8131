/*
 * Runs print jobs end to end: the orders screen or the menu starts ADocumentRenderer, which prints
 * or opens APrinterSettings. Output is read from one of three places: BtPrinter's socket shadow,
 * the PAX_DAL log tag when the manufacturer is switched, or a stubbed AIDL printer service. next
 * follows this chain of started activities by building the first one of the wanted class.
 * BtPrinter.read blocks until the job closes the connection. The fiscal test takes its EOR from
 * the invoices recorded by the FursServer stub. BaseApp.IS_SUNMI is set back in finally by the
 * test that depends on it.
 */
package si.valrinia.POS_local.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import si.valrinia.POS_local.BaseApp;
import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.order_formatting_serialization.RacunFormatter;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.printing.ADocumentRenderer;
import si.valrinia.POS_local.printing.printer.APrinterSettings;
import si.valrinia.POS_local.printing.printer.BluetoothHandler;
import si.valrinia.stubs.FursServer;
import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/** Printing jobs through the app's screens onto a Bluetooth printer (Robolectric's shadows) and a PAX one. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /**
     * The Robolectric application, used for permissions, broadcasts and service binding.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which is stopped again after that test.
        Fixture.startServer();
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    /**
     * Returns the first TextView, searching depth-first, whose text equals text; buttons also
     * match, since Button extends TextView.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits for the given activity to start the class given (others, e.g. permission requests, are passed over). */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // The match is kept in a one-element array so that the lambda can set it.
        Intent[] found = {null};
        Fixture.waitFor(() -> {
            // Each started intent is taken off the queue once. Intents of other classes are
            // dropped, so a later call cannot find them.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
                found[0] = i;
            return found[0] != null;
        });
        // The activity is built from the found intent, so the extras set by the starting screen
        // reach it.
        return Robolectric.buildActivity(c, found[0]).setup().get();
    }

    @Test
    public void preBillOfCurrentListIsPrinted() throws Exception {
        // Printing switched on puts TISKAJ among the command buttons.
        GPersistentString.Set("vkljucitiskanje", "DA");
        OrdersActivity orders = Fixture.login();
        BtPrinter.paired();
        // Items are added directly by EAN code: Kava at 1.80 and Sendvič at 4.50 make the 6.30
        // total.
        orders.onAddItemToOrderList("3830000000017");
        orders.onAddItemToOrderList("3830000000048");

        withText(orders.getWindow().getDecorView(), "TISKAJ").performClick();
        ADocumentRenderer renderer = next(orders, ADocumentRenderer.class);
        // The printer output is read only after the renderer has started, and the call returns
        // once the job closes the connection.
        String printed = BtPrinter.read();
        assertTrue(printed, printed.contains("PREDRACUN"));
        assertTrue(printed.contains("Kava") && printed.contains("Sendvic"));
        // The output carries Sendvic without č, and the total is matched with any run of spaces
        // after SKUPAJ:.
        assertTrue(printed.matches("(?s).*SKUPAJ: +6\\.30 EUR.*"));

        // After the renderer finishes, its success callback has been cleared and the
        // finish-printing broadcast has gone out.
        Fixture.waitFor(renderer::isFinishing);
        assertNull(ADocumentRenderer.onPrintSuccessFunction);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> GGlobals.BROADCAST_FINISH_PRINTING.equals(i.getAction())));
    }

    @Test
    public void onPaxDeviceThePreBillGoesToItsPrinter() throws Exception {
        // With this manufacturer no Bluetooth printer is paired; the printed text is joined back
        // from the PAX_DAL log messages.
        ShadowBuild.setManufacturer("PAX");
        GPersistentString.Set("vkljucitiskanje", "DA");
        OrdersActivity orders = Fixture.login();
        orders.onAddItemToOrderList("3830000000017");
        orders.onAddItemToOrderList("3830000000048");

        withText(orders.getWindow().getDecorView(), "TISKAJ").performClick();
        ADocumentRenderer renderer = next(orders, ADocumentRenderer.class);
        String printed = ShadowLog.getLogsForTag("PAX_DAL").stream().map(l -> l.msg).collect(Collectors.joining());
        assertTrue(printed, printed.contains("Kava") && printed.contains("Sendvic"));
        assertTrue(printed.matches("(?s).*SKUPAJ: +6\\.30 EUR.*"));
        // The Success toast and the finished renderer are checked straight away, without waiting.
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(renderer.isFinishing());
    }

    @Test
    public void fiscalInvoiceIsPrintedWithHeaderTaxesEorAndQr() throws Exception {
        OrdersActivity orders = Fixture.login();
        // A fiscalized device (premise PP1, device B1) and the receipt texts of the settings
        FursServer.start();
        try (InputStream in = getClass().getResourceAsStream("/furs/certifikat_geslo123.p12")) {
            // The test certificate is stored Base64-encoded, with flags 0, together with its
            // password.
            PersistedFiscallizationCertificate.storeCertificate(app, Base64.encodeToString(CFurs.readAll(in), 0), "geslo123");
        }
        // Sets the tax number, business premise PP1 and device B1 that make up the invoice number.
        GPersistentFursData.Set("{\"taxnum\":\"12345678\",\"business_premise_id\":\"PP1\",\"electronic_device_id\":\"B1\",\"davcni_zavezanec\":true}");
        GPersistentString.Set(RacunFormatter.HEADER_KEY, "Bar Pri Mostu d.o.o.");
        GPersistentString.Set(RacunFormatter.FOOTER_KEY, "Hvala za obisk!");
        BtPrinter.paired();
        orders.onAddItemToOrderList("3830000000017");
        orders.onAddItemToOrderList("3830000000048");

        // The current latest dialog is noted, so the wait below ends only once the payment dialog
        // has appeared.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        withText(orders.getWindow().getDecorView(), "NAREDI RACUN").performClick();
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Gotovina
        ADocumentRenderer renderer = next(orders, ADocumentRenderer.class);
        String printed = BtPrinter.read();

        ArrayList<String> eors = new ArrayList<>(FursServer.invoices.keySet());
        // The last key recorded by the stub is taken as this invoice's EOR. Its value starts with
        // tax number/premise-device, matching the data set above.
        String eor = eors.get(eors.size() - 1);
        assertTrue(FursServer.invoices.get(eor).startsWith("12345678/PP1-B1-"));
        // The EOR is searched for in two pieces, its first 32 characters and the rest.
        for (String s : new String[]{"Bar Pri Mostu d.o.o.", "RACUN", "Racun st.: PP1-B1-", "Kava", "Sendvic",
                "Nacin placila: Gotovina", "Izdal: ana", eor.substring(0, 32), eor.substring(32), "Hvala za obisk!"})
            assertTrue(s + " in " + printed, printed.contains(s));
        assertTrue(printed.matches("(?s).*SKUPAJ: +6\\.30 EUR.*"));
        // Tax lines for the two rates: 1.48 + 0.32 = 1.80 for Kava at 22 % and 4.11 + 0.39 = 4.50
        // for Sendvič at 9.5 %.
        assertTrue(printed.matches("(?s).*22% +1\\.48 +0\\.32.*9\\.5% +4\\.11 +0\\.39.*"));
        // After the ZOI label comes a new line, then any non-word characters, then 32 lowercase
        // hex digits.
        assertTrue(printed.matches("(?s).*ZOI: *\\n\\W*[0-9a-f]{32}.*"));
        assertTrue("QR raster image", printed.contains("\u001dv0"));
        Fixture.waitFor(renderer::isFinishing);
    }

    @Test
    public void printerSettingsFindPairKeepPrinterAndTestPrint() throws Exception {
        OrdersActivity orders = Fixture.login();
        // The printer is only in range and not yet paired; pairing happens through the settings
        // screen.
        BluetoothDevice printer = BtPrinter.inRange();
        orders.findViewById(R.id.button_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(8, 0);   // Nastavitve tiskalnika
        ADocumentRenderer renderer = next(orders, ADocumentRenderer.class);
        // The renderer finishes itself and opens the printer settings screen.
        assertTrue(renderer.isFinishing());
        APrinterSettings settings = next(renderer, APrinterSettings.class);

        settings.findViewById(R.id.PrinterSettings_Button_ChooseAnotherPrinter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Discovery is answered with a found broadcast, and the wait ends once the dialog's list
        // holds that one device.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Fixture.waitFor(() -> dialog.getListView().getAdapter().getCount() == 1);
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The system asks for the PIN, then reports the bond
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Fixture.waitFor(() -> shadowOf(printer).getPin() != null);
        // The app has answered the pairing request by setting 0000 as the PIN on the device.
        assertEquals("0000", new String(shadowOf(printer).getPin()));
        // The shadow is bonded first, then the state change is broadcast as the system would
        // report it.
        BtPrinter.bond(printer);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        TextView chosen = settings.findViewById(R.id.PrinterSettings_Textview_Printer);
        // The screen shows the MAC once it has handled the bond, and it stores that MAC as the
        // printer.
        Fixture.waitFor(() -> chosen.getText().toString().equals(BtPrinter.MAC));
        assertEquals(BtPrinter.MAC, GPersistentString.Get("printer"));

        settings.findViewById(R.id.PrinterSettings_Button_TestPrinter).performClick();
        String printed = BtPrinter.read();
        assertTrue(printed, printed.contains("TESTNI IZPIS") && printed.contains("Sumniki: csz CSZ"));
        assertTrue("QR raster image", printed.contains("\u001dv0"));
    }

    @Test
    public void printerSettingsAskForTheScanPermissionAndTakeAnInterruptedRequestAsADenial() {
        BtPrinter.inRange();
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        APrinterSettings settings = Robolectric.buildActivity(APrinterSettings.class).setup().get();

        settings.findViewById(R.id.PrinterSettings_Button_ChooseAnotherPrinter).performClick();
        // With the scan permission denied, the button starts no discovery and asks for that
        // permission instead.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(Arrays.asList(shadowOf(settings).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_SCAN));

        // The system's prompt is interrupted: empty arrays, a denial (the way to the app settings is shown)
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        settings.onRequestPermissionsResult(2, new String[0], new int[0]);
        // The denial opens a new dialog, and that dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void printerSettingsKeepAnAlreadyPairedPrinterAndHearEachBroadcastOnce() {
        BluetoothDevice printer = BtPrinter.bond(BtPrinter.inRange());
        ActivityController<APrinterSettings> screen = Robolectric.buildActivity(APrinterSettings.class).setup();
        screen.pause().resume();   // a permission prompt over the screen
        // After pause and resume there is still one receiver for bond changes, so each broadcast
        // is handled once.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)).size());

        screen.get().findViewById(R.id.PrinterSettings_Button_ChooseAnotherPrinter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        // Idling the main looper delivers the found broadcast to the dialog before its list is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The device is already bonded, so choosing it stores it at once, with no pairing
        // broadcasts.
        assertEquals(BtPrinter.MAC, GPersistentString.Get("printer"));
        assertEquals(BtPrinter.MAC, ((TextView) screen.get().findViewById(R.id.PrinterSettings_Textview_Printer)).getText().toString());
    }

    @Test
    public void theStoredPrinterIsTakenAmongSeveralPairedDevices() throws Throwable {
        BluetoothDevice printer = BtPrinter.paired();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The other device comes first among the bonded devices, so the stored printer is not
        // simply the first one found.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(other, printer)));
        // Robolectric gives every device the same socket: here only reaching the other device fails
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(other).setShouldThrowSecurityExceptions(true);
        // A socket comes back even though the first bonded device throws, so the connection was
        // made to the stored printer.
        assertTrue(BluetoothHandler.getSocketToDevice(adapter) != null);
    }

    @Test
    public void onSunmiDeviceTheBuiltInPrinterServes() {
        // Records the stub's print calls in order, as the alignment, size and QR entries compared
        // below.
        List<String> calls = new ArrayList<>();
        IWoyouService.Stub sunmi = new IWoyouService.Stub() {
            public void printerInit(ICallback c) {
            }

            public void setAlignment(int alignment, ICallback c) {
                calls.add("align " + alignment);
            }

            public void printTextWithFont(String text, String typeface, float size, ICallback c) {
                // Each entry holds the size as an integer and the trimmed text.
                calls.add((int) size + " " + text.trim());
            }

            public void printQRCode(String data, int size, int level, ICallback c) {
                calls.add("qr " + data);
            }

            public void lineWrap(int n, ICallback c) {
            }
        };
        // The device's printer service, bound when the app starts
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.WoyouService"), sunmi);
        ((BaseApp) app).onCreate();
        // Idling the main looper runs the binding queued by onCreate before IS_SUNMI is checked.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertTrue(BaseApp.IS_SUNMI);
            // The markup lines cover a centred line, a large line, a plain line and a QR code.
            ArrayList<String> lines = new ArrayList<>(Arrays.asList("{C{C{Bar}C}C}", "{!{!{RAČUN}!}!}", "Kava    2X", "<qrcode>123</qrcode>"));
            ADocumentRenderer renderer = Robolectric.buildActivity(ADocumentRenderer.class,
                    new Intent(app, ADocumentRenderer.class).putExtra("contentToPrint", lines)).setup().get();
            // Expected results per line: centred gives align 1 at size 24, large gives align 0 at
            // size 48, plain gives align 0 at size 24, and the QR code is sent centred with its
            // data.
            assertEquals(Arrays.asList("align 1", "24 Bar", "align 0", "48 RAČUN", "align 0", "24 Kava    2X", "align 1", "qr 123"), calls);
            assertTrue(renderer.isFinishing());
        } finally {
            // IS_SUNMI is static, so it is set back here for the tests that follow.
            BaseApp.IS_SUNMI = false;
        }
    }
}
