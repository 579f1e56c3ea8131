/*
 * Drives the orders screen through its own widgets after Fixture.login, and checks the outcome
 * through the names and totals helpers of OrdersUi. Articles arrive in four ways: as key events
 * typed by a gun, as camera decode messages, as a scanner broadcast, or by picking rows in the
 * article and buyer lists. A list screen that the orders screen opens is followed by taking the
 * started intent from Robolectric's shadow and building that activity. Its answer is then handed
 * back with receiveResult. Settings and the current table are persisted, so tests that change them
 * reopen the screen with restart. The statics GGlobals.deviceModel and GGlobals.scaningSpeed are
 * set back by the tests that change them.
 */
package si.valrinia.POS_local.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.valrinia.POS_local.orders.OrdersUi.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import lib.kingja.switchbutton.SwitchMultiButton;
import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.buttons.SetBuyerButton;
import si.valrinia.POS_local.data.persistent.GPersistentCurrentTable;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.persistent.PersistentMap;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.ArticleActivity;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Column;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.DllTableCell;
import si.valrinia.POS_local.sifranti.sifrantpartnerjev.BuyersActivity;

/** Issues 4 and 16: the orders screen driven as a user does, after a real import and login. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreenTest {

    /**
     * One stop for the whole class, after its last test has run; no test in the class stops the
     * server itself.
     */
    @AfterClass
    public static void stop() {
        Fixture.stopServer();
    }

    /**
     * Builds a fresh orders screen from the intent the given one was started with. Whatever the
     * new screen shows must therefore come from persisted state, such as the current table's list
     * and the camera settings.
     */
    static OrdersActivity restart(Activity a) {
        return Robolectric.buildActivity(OrdersActivity.class, a.getIntent()).setup().get();
    }

    @Test
    public void barcodeGunAddsArticlesAndWarnsOfUnknownCode() throws Exception {
        OrdersActivity a = Fixture.login();
        assertEquals("0 | 0.00 €", totals(a));
        // A full EAN code and a short article code are both accepted.
        gun(a, "3830000000017");
        gun(a, "1002");
        assertEquals(Arrays.asList("Kava", "Čaj"), names(a));
        // Two articles for 3.80: with Kava at 1.80 (two Kava give 3.60 in
        // tableListStaysWhenScreenIsOpenedAgain), Čaj costs 2.00.
        assertEquals("2 | 3.80 €", totals(a));
        // An unknown code adds no row and opens a dialog whose message names the code.
        gun(a, "999");
        assertEquals("Artikla 999 ni v šifrantu Artiklov!", message(dialog()));
    }

    /**
     * Delivers a decode result the way the ZXing decoder thread would. An EAN-13 result in a
     * zxing_decode_succeeded message is posted to BarcodeView's private resultHandler, which is
     * reached by reflection.
     */
    static void scan(OrdersActivity a, String code) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) a.findViewById(R.id.barcode_scanner)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        Fixture.waitFor(() -> true);
    }

    @Test
    public void cameraScansInButtonModeAndAlwaysMode() throws Exception {
        // The camera permission is granted before the screen is reopened, so the camera view can
        // be built without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OrdersActivity login = Fixture.login();
        // The camera settings are read when the screen opens, which is why the screen is reopened
        // with restart right after they are set.
        GPersistentString.Set("kamera", "VKLOPI");
        GPersistentString.Set("kameramode", "GUMB");
        OrdersActivity a = restart(login);
        Field beep = OrdersActivity.class.getDeclaredField("beepManager"); // no sound device here
        beep.setAccessible(true);
        ((BeepManager) beep.get(a)).setBeepEnabled(false);
        // In button mode, a scan made before SKENIRAJ is pressed adds nothing.
        scan(a, "3830000000017");
        assertEquals(Collections.emptyList(), names(a));
        // One press lets one scan through: Kava is added, and the second code, scanned right after
        // it, adds no row.
        press(a, "SKENIRAJ");
        scan(a, "3830000000017");
        scan(a, "3830000000024");
        assertEquals(Collections.singletonList("Kava"), names(a));
        // The mode is switched to always without reopening the screen. Of the two scans that
        // follow, only the first adds a row (Čaj), so the list grows from one to two.
        GPersistentString.Set("kameramode", "VEDNO");
        scan(a, "3830000000024");
        scan(a, "3830000000031");
        assertEquals(Arrays.asList("Kava", "Čaj"), names(a));
    }

    @Test
    public void cameraViewIsMadeOnceWhenPermissionIsGranted() throws Exception {
        OrdersActivity login = Fixture.login();
        GPersistentString.Set("kamera", "VKLOPI");
        OrdersActivity a = restart(login);
        // The reopened screen has asked for the camera permission; the answer is given the way the
        // system would give it, with the screen's own request code and permission list.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly one child under the parent: building the camera view a second time, on the
        // granted result or on top of an earlier one, would give two.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.barcode_scanner_parent)).getChildCount());
    }

    @Test
    public void m3ScannerBroadcastAddsArticle() throws Exception {
        // This model string makes the screen listen for the scanner service broadcast. The model
        // is static, so finally puts Build.MODEL back for the tests that follow.
        GGlobals.deviceModel = "M3-SL10";
        try {
            OrdersActivity a = Fixture.login();
            a.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("m3scannerdata", "3830000000031"));
            // The test waits until the order list is no longer empty instead of checking at once
            // after sending the broadcast.
            Fixture.waitFor(() -> !a.orderCursor.getOrderList().isEmpty());
            assertEquals(Collections.singletonList("Sok 0,2 l"), names(a));
        } finally {
            GGlobals.deviceModel = Build.MODEL;
        }
    }

    /** Taps the code-list row showing this text and hands the result back to the orders screen. */
    static void pick(OrdersActivity a, ShadowActivity.IntentForResult started, Activity list, String text) {
        // Clicks the parent of each cell whose text matches, because the row takes the click and
        // the cell does not. With no match, nothing is clicked and the isFinishing check below
        // fails.
        for (DllTableCell cell : cells(list.findViewById(R.id.Form_ScrollView_Data)))
            if (cell.getText().equals(text))
                ((View) cell.getParent()).performClick();
        assertTrue(list.isFinishing());
        // The list screen's result code and data reach the orders screen as if the system returned
        // them; this is how the picked article or buyer gets onto the order.
        shadowOf(a).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Fixture.waitFor(() -> true);
    }

    /**
     * Collects every DllTableCell under root, depth-first in child order. A cell's own children
     * are not searched, and a view that is neither a cell nor a group gives an empty list.
     */
    static java.util.List<DllTableCell> cells(View root) {
        java.util.List<DllTableCell> all = new java.util.ArrayList<>();
        if (root instanceof DllTableCell)
            all.add((DllTableCell) root);
        else if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                all.addAll(cells(((android.view.ViewGroup) root).getChildAt(i)));
        return all;
    }

    @Test
    public void articleAndBuyerPickedFromLists() throws Exception {
        OrdersActivity a = Fixture.login();
        // ARTIKLI opens the article list for a result, and the request code tells the orders
        // screen which list answered.
        press(a, "ARTIKLI");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ArticleActivity.EXTRA_RESULT_CODE, started.requestCode);
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class, started.intent).setup().get();
        Fixture.type(articles, R.id.sifrantSearch, "sok");
        // After typing sok in the search field, Kava is no longer among the cells, so indexOf
        // gives -1.
        assertEquals(-1, cells(articles.findViewById(R.id.Form_ScrollView_Data)).stream().map(DllTableCell::getText).toList().indexOf("Kava"));
        pick(a, started, articles, "Sok 0,2 l");
        assertEquals(Collections.singletonList("Sok 0,2 l"), names(a));
        press(a, "ARTIKLI"); // Burek and Torta both have no barcode
        started = shadowOf(a).getNextStartedActivityForResult();
        pick(a, started, Robolectric.buildActivity(ArticleActivity.class, started.intent).setup().get(), "Torta");
        assertEquals(Arrays.asList("Sok 0,2 l", "Torta"), names(a));
        assertEquals("2 | 5.90 €", totals(a));

        // The buyer button is found by its type, because its label changes with the chosen buyer.
        SetBuyerButton buyer = find(a.findViewById(R.id.OrdersTab_CommandButtons_Layout), SetBuyerButton.class);
        buyer.performClick();
        started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BuyersActivity.EXTRA_RESULT_CODE, started.requestCode);
        pick(a, started, Robolectric.buildActivity(BuyersActivity.class, started.intent).setup().get(), "Janez Novak s.p.");
        // The label keeps the first four characters of the buyer's name followed by "...", and the
        // order's partner takes the chosen buyer's code.
        assertEquals("Jane...", buyer.getText().toString());
        assertEquals("P002", a.orderCursor.getPartner().getSifra());

        buyer.performClick();
        started = shadowOf(a).getNextStartedActivityForResult();
        BuyersActivity buyers = Robolectric.buildActivity(BuyersActivity.class, started.intent).setup().get();
        // The footer's no-partner button answers the list without picking a row; afterwards the
        // label reads Partner again and the partner is null.
        button(buyers.findViewById(R.id.sifrantFooter), "Brez partnerja").performClick();
        shadowOf(a).receiveResult(started.intent, shadowOf(buyers).getResultCode(), shadowOf(buyers).getResultIntent());
        assertEquals("Partner", buyer.getText().toString());
        assertNull(a.orderCursor.getPartner());
    }

    @Test
    public void codeListRowWithoutColourLosesSelectionColour() throws Exception {
        OrdersActivity a = Fixture.login();
        // The colours of the first article row are cleared before the list is opened, so the list
        // is built from data in which that row has no colour.
        for (Column c : EntryActivity.fetchAndStoreSifrant.sifrantArtiklovDataRows.get(0).columns)
            c.backgroundColor = ""; // a page may give a row no colour
        press(a, "ARTIKLI");
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // kava keeps the first matching cell; the second match is only clicked.
        DllTableCell kava = null;
        for (DllTableCell cell : cells(list.findViewById(R.id.Form_ScrollView_Data)))
            if (cell.getText().equals("Kava") || cell.getText().equals("Čaj")) {
                kava = kava == null ? cell : kava;
                ((View) cell.getParent()).performClick(); // Kava, then Čaj before the list closes
            }
        // Once the selection has moved to the second row, the first row's cell has no background
        // left. A row with no colour of its own therefore keeps no selection colour.
        assertNull(kava.getBackground());
    }

    @Test
    public void quantityPriceDiscountAndCommentFollowTotals() throws Exception {
        OrdersActivity a = Fixture.login();
        gun(a, "1001");
        gun(a, "1002");
        gun(a, "1003");
        // With Kava at 1.80 and Čaj at 2.00, a total of 6.30 leaves 2.50 for code 1003.
        assertEquals("3 | 6.30 €", totals(a));
        // Row 0 (Kava) is selected, so the quantity, price and discount commands below act on it.
        tapRow(a, 0);
        press(a, "KOLIČINA");
        answer("3");
        press(a, "CENA");
        answer("2.5");
        // Quantity 3 at price 2.50 makes row 0 worth 7.50. Adding 2.00 and 2.50 gives 12.00, and
        // the count is 3 + 1 + 1 = 5.
        assertEquals("5 | 12.00 €", totals(a));
        press(a, "POPUST");
        answer("10");
        AlertDialog choice = dialog();
        // The spinner's first choice with 10 takes 0.75 off, which is 10 % of row 0's 7.50, giving
        // 11.25.
        find(choice.getWindow().getDecorView(), Spinner.class).setSelection(0);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> true);
        assertEquals("5 | 11.25 €", totals(a));
        press(a, "POPUST");
        answer("50");
        choice = dialog();
        // The second choice with 50 gives 6.00, which is half of the undiscounted 12.00 and not
        // half of 11.25.
        find(choice.getWindow().getDecorView(), Spinner.class).setSelection(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> true);
        assertEquals("5 | 6.00 €", totals(a));
        press(a, "KOMENTAR");
        answer("brez, čokolade");
        // The comment is stored with the comma turned into a space and č turned into c, so the
        // column reads "brez  cokolade" with two spaces.
        assertEquals("brez  cokolade", OrderListHelper.GetValue_ByColumnName(a.orderCursor.getOrderList().get(0), GGlobals.sifrantArtiklovHeaderRow, "Komentar"));
    }

    @Test
    public void removingSeveralSelectedRowsRemovesExactlyThose() throws Exception {
        OrdersActivity a = Fixture.login();
        for (String code : new String[]{"1001", "1002", "1003", "2001"})
            gun(a, code);
        tapRow(a, 0);
        tapRow(a, 2);
        // Rows 0 and 2 end up selected together.
        tapRow(a, 2); // a double tap adds the row to the selection
        // Only rows 0 and 2 are removed. What remains is Čaj at 2.00 and the last row, making 6.50
        // in total, so the last row costs 4.50.
        press(a, "ODSTRANI");
        assertEquals(Arrays.asList("Čaj", "Sendvič"), names(a));
        assertEquals("2 | 6.50 €", totals(a));
    }

    @Test
    public void separatorIntroTextAndNewList() throws Exception {
        OrdersActivity a = Fixture.login();
        gun(a, "1001");
        gun(a, "1002");
        tapRow(a, 0);
        // The separator goes in after the selected row 0 and changes neither the count nor the
        // total.
        press(a, "LOČILO");
        assertEquals(Arrays.asList("Kava", "SEPARATION", "Čaj"), names(a));
        assertEquals("2 | 3.80 €", totals(a));
        press(a, "Uvodni tekst");
        View form = dialog().getWindow().getDecorView();
        find(form, EditText.class).setText("Račun za mizo 5");
        button(form, "Ok").performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutIntro).getVisibility());
        // The intro text is shown in its own bar, with č turned into c as in the comment above.
        assertEquals("Racun za mizo 5", ((TextView) a.findViewById(R.id.intro_text_label)).getText().toString());
        press(a, "NOV SEZNAM");
        // A new list asks for confirmation. Confirming empties the list, sets the totals to zero
        // and hides the intro bar.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> true);
        assertEquals(Collections.emptyList(), names(a));
        assertEquals("0 | 0.00 €", totals(a));
        assertEquals(View.GONE, a.findViewById(R.id.layoutIntro).getVisibility());
    }

    @Test
    public void tableListStaysWhenScreenIsOpenedAgain() throws Exception {
        OrdersActivity a = Fixture.login();
        gun(a, "1001");
        gun(a, "1001");
        OrdersActivity again = restart(a);
        assertEquals(Arrays.asList("Kava", "Kava"), names(again));
        // Both Kava rows are stored for table 0 and come back in the reopened screen: 2 × 1.80 =
        // 3.60.
        assertEquals("2 | 3.60 €", totals(again));
        assertNotNull(PersistentMap.Get("TABLE_COLOR").get("0"));
        // Table 3 gets its own title and an empty list; setting table 0 again brings back its two
        // rows on the next reopen.
        GPersistentCurrentTable.Set(3);
        OrdersActivity other = restart(a);
        assertEquals("Seznam 3", ((TextView) other.findViewById(R.id.ordersTitle)).getText().toString());
        assertEquals("0 | 0.00 €", totals(other));
        GPersistentCurrentTable.Set(0);
        assertEquals("2 | 3.60 €", totals(restart(a)));
    }

    @Test
    public void settingsSwitchTheCommandButtons() throws Exception {
        OrdersActivity a = Fixture.login();
        View grid = a.findViewById(R.id.OrdersTab_CommandButtons_Layout);
        // With the default settings, there is neither a print button nor a scan button.
        assertNull(button(grid, "TISKAJ"));
        assertNull(button(grid, "SKENIRAJ"));
        press(a, "Nastavitve");
        AlertDialog d = dialog();
        // The camera switch starts on its second choice. Clicking its first choice below is what
        // later makes SKENIRAJ appear.
        assertTrue(((SwitchMultiButton) d.findViewById(R.id.switchButton_TurnOnCamera)).getChildAt(1).isSelected());
        ((SwitchMultiButton) d.findViewById(R.id.switchButton_VkljuciTiskanje)).getChildAt(1).performClick();
        ((SwitchMultiButton) d.findViewById(R.id.switchButton_AutoExport)).getChildAt(1).performClick();
        ((SwitchMultiButton) d.findViewById(R.id.switchButton_TurnOnCamera)).getChildAt(0).performClick();
        ((SwitchMultiButton) d.findViewById(R.id.switchButton_CameraMode)).getChildAt(1).performClick();
        ((SeekBar) d.findViewById(R.id.seekbar_scanningSpeed)).setProgress(1500);
        ((CheckBox) d.findViewById(R.id.cbOmogociNacinPlacilaKartica)).setChecked(false);
        // Saving stores the settings and puts the speed in the static GGlobals.scaningSpeed. The
        // test sets that value back to 3000 so later tests start from it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.waitFor(() -> true);
        assertEquals(1500, GGlobals.scaningSpeed);
        GGlobals.scaningSpeed = 3000;
        assertEquals("DA", GPersistentString.Get("autoexport"));
        assertEquals("false", GPersistentString.Get("NACINPLACILAKARTICA"));
        // Saving finishes the screen and starts it again. That started intent is built into a new
        // screen whose command grid follows the saved settings.
        assertTrue(a.isFinishing());
        Intent reset = shadowOf(a).getNextStartedActivity();
        grid = Robolectric.buildActivity(OrdersActivity.class, reset).setup().get().findViewById(R.id.OrdersTab_CommandButtons_Layout);
        assertNotNull(button(grid, "TISKAJ"));
        assertNotNull(button(grid, "SKENIRAJ"));
        assertNull(button(grid, "SHRANI"));
    }
}
