package si.valrinia.POS_local.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.printing.ADocumentRenderer;
import si.valrinia.POS_local.printing.printer.APrinterSettings;

/** Printing jobs through the app's screens onto a Bluetooth printer (Robolectric's shadows). */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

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

    /** Starts the activity the given one has started, which must be of the class given. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void preBillOfCurrentListIsPrinted() throws Exception {
        GPersistentString.Set("vkljucitiskanje", "DA");
        OrdersActivity orders = Fixture.login();
        BtPrinter.paired();
        orders.onAddItemToOrderList("3830000000017");
        orders.onAddItemToOrderList("3830000000048");

        withText(orders.getWindow().getDecorView(), "TISKAJ").performClick();
        ADocumentRenderer renderer = next(orders, ADocumentRenderer.class);
        String printed = BtPrinter.read();
        assertTrue(printed, printed.contains("PREDRACUN"));
        assertTrue(printed.contains("Kava") && printed.contains("Sendvic"));
        assertTrue(printed.matches("(?s).*SKUPAJ: +6\\.30 EUR.*"));

        Fixture.waitFor(renderer::isFinishing);
        assertNull(ADocumentRenderer.onPrintSuccessFunction);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> GGlobals.BROADCAST_FINISH_PRINTING.equals(i.getAction())));
    }

    @Test
    public void printerSettingsFindPairKeepPrinterAndTestPrint() throws Exception {
        OrdersActivity orders = Fixture.login();
        BluetoothDevice printer = BtPrinter.inRange();
        orders.findViewById(R.id.button_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(8, 0);   // Nastavitve tiskalnika
        ADocumentRenderer renderer = next(orders, ADocumentRenderer.class);
        assertTrue(renderer.isFinishing());
        APrinterSettings settings = next(renderer, APrinterSettings.class);

        settings.findViewById(R.id.PrinterSettings_Button_ChooseAnotherPrinter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Fixture.waitFor(() -> dialog.getListView().getAdapter().getCount() == 1);
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The system asks for the PIN, then reports the bond
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Fixture.waitFor(() -> shadowOf(printer).getPin() != null);
        assertEquals("0000", new String(shadowOf(printer).getPin()));
        BtPrinter.bond(printer);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        TextView chosen = settings.findViewById(R.id.PrinterSettings_Textview_Printer);
        Fixture.waitFor(() -> chosen.getText().toString().equals(BtPrinter.MAC));
        assertEquals(BtPrinter.MAC, GPersistentString.Get("printer"));

        settings.findViewById(R.id.PrinterSettings_Button_TestPrinter).performClick();
        String printed = BtPrinter.read();
        assertTrue(printed, printed.contains("TESTNI IZPIS") && printed.contains("Sumniki: csz CSZ"));
        assertTrue("QR raster image", printed.contains("\u001dv0"));
    }
}
