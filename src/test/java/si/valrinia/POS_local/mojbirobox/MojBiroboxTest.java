/*
 * Drives the MojBirobox screen, opened from the entry screen with the Fixture server's
 * credentials, to list, delete, back up and restore files on the Fixture server. Tests click
 * buttons, accept the confirmation dialog and idle the main looper. They then poll with
 * Fixture.waitFor until the list or the latest dialog's text changes, because the server work runs
 * in the background. Backup and restore go through the SQLite file named order_database, which the
 * tests open directly to check its rows. Restore is guarded by a password derived from the current
 * date, computed in superuserPassword.
 */
package si.valrinia.POS_local.mojbirobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.MojBirobox;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.entry.EntryActivity;

@RunWith(RobolectricTestRunner.class)
public class MojBiroboxTest {
    OrderStore store;

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        // The store outlives a single test, so it is emptied first and orders from other tests do
        // not count.
        store = OrderStore.Factory.getStore(RuntimeEnvironment.getApplication());
        store.deleteAllOrders();
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    /** Entry screen with filled import fields, then "Moj Birobox", until the file list shows. */
    MojBirobox open() {
        EntryActivity a = Fixture.startEntry();
        Fixture.type(a, R.id.Authentication_Taxnum_EditText, Fixture.TAXNUM);
        Fixture.type(a, R.id.Authentication_TextView, Fixture.PASSWORD);
        a.findViewById(R.id.btn_mojbirobox).performClick();
        // The entry screen starts MojBirobox with an intent that carries the typed credentials,
        // and the activity is built from that same intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        MojBirobox m = Robolectric.buildActivity(MojBirobox.class, i).setup().get();
        // the list is shown before the buttons are wired (restore last)
        Fixture.waitFor(() -> list(m).getAdapter() != null && m.findViewById(R.id.btn_restoreDatabase).hasOnClickListeners());
        return m;
    }

    static ListView list(MojBirobox m) {
        return m.findViewById(R.id.listViewMojBirobox);
    }

    /**
     * Joins the list's items with spaces in the order the list shows them, so the tests compare a
     * single string.
     */
    static String files(MojBirobox m) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list(m).getAdapter().getCount(); i++)
            s.append(list(m).getAdapter().getItem(i)).append(' ');
        return s.toString().trim();
    }

    static void confirm(MojBirobox m, int button) {
        m.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsServerFilesAndDeletes() throws Exception {
        Files.write(Fixture.data.resolve("seznam_1.txt"), "x".getBytes());
        MojBirobox m = open();
        // Seven files: the sample data plus the list file written above. Item 2 in this order is
        // Par_1_1.json.
        assertEquals("Art_1_2.json Art_2_2.json Par_1_1.json TouchScreen.json Users.txt license.txt seznam_1.txt", files(m));

        // Clicking the row's view selects that file for "delete selected".
        list(m).getAdapter().getView(2, null, list(m)).performClick();
        confirm(m, R.id.btn_deleteselected);
        Fixture.waitFor(() -> !files(m).contains("Par_1_1.json"));
        assertFalse(Files.exists(Fixture.data.resolve("Par_1_1.json")));

        // Each delete button removes one group of files: articles (Art_*), the touch-screen layout
        // and the lists (seznam_*).
        confirm(m, R.id.btn_deleteartikli);
        Fixture.waitFor(() -> !files(m).contains("Art_"));
        confirm(m, R.id.btn_deletetouchscreen);
        Fixture.waitFor(() -> !files(m).contains("TouchScreen"));
        confirm(m, R.id.btn_deletelists);
        Fixture.waitFor(() -> !files(m).contains("seznam_1.txt"));
        assertFalse(Files.exists(Fixture.data.resolve("seznam_1.txt")));
        assertFalse(Files.exists(Fixture.data.resolve("TouchScreen.json")));
    }

    @Test
    public void wipeClearsSettingsAndOrders() {
        // The API key, the FURS data preference and one stored order are set, so the wipe can be
        // seen to clear all three.
        GPersistentApiKey.Set("12345678_demo");
        GPersistentString.Set("PREF_FURS_DATA", "{}");
        store.saveOrder(order("1", "x"));
        MojBirobox m = open();

        confirm(m, R.id.btn_wipeCleanAllDataInApplication);

        assertEquals("", GPersistentApiKey.Get());
        assertEquals("", GPersistentString.Get("PREF_FURS_DATA"));
        assertTrue(store.getAllOrders().isEmpty());
    }

    @Test
    public void backupInPartsThenRestoreBringsBackDeletedOrder() throws Exception {
        StringBuilder big = new StringBuilder();
        // "komentar " is 9 characters, so the loop stops at exactly 450000. The order's data is
        // then too big for one 500000-byte part.
        while (big.length() < 450000)
            big.append("komentar ");
        store.saveOrder(order("7", big.toString()));
        // Backup files are named by today's date as yyyyMMdd plus partN.bak.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // an earlier backup of the same day had three parts: the new one must not leave its part2
        Files.write(Fixture.data.resolve(day + "part2.bak"), "AAAA".getBytes());
        MojBirobox m = open();
        m.findViewById(R.id.btn_backupDatabase).performClick();
        Fixture.waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("Podatki uspešno arhivirani!"));
        // The first part is cut at exactly 500000 bytes and the rest goes to part1.
        assertEquals(500000, Files.size(Fixture.data.resolve(day + "part0.bak")));
        assertTrue(Files.exists(Fixture.data.resolve(day + "part1.bak")));
        assertFalse(Files.exists(Fixture.data.resolve(day + "part2.bak")));

        // Emptying the store before restoring shows that the order comes back from the backup, not
        // from the old database.
        store.deleteAllOrders();
        MojBirobox m2 = open();
        restore(m2, superuserPassword());
        Fixture.waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("Uspešno restavrirana baza"));

        // Reads the database file directly, so the check does not depend on the store's cached
        // state.
        String path = m2.getDatabasePath("order_database").getAbsolutePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT invoiceNumber, length(data) FROM orders", null);
        assertTrue(c.moveToFirst());
        assertEquals("7", c.getString(0));
        // A data column longer than 450000 shows the large comment was restored whole across both
        // parts.
        assertTrue(c.getInt(1) > 450000);
        c.close();
        db.close();
    }

    @Test
    public void restoreWithWrongPasswordIsRefused() throws Exception {
        Files.write(Fixture.data.resolve("20240101part0.bak"), "x".getBytes());
        MojBirobox m = open();
        // The backup's own date is not the superuser password, which is five days after today.
        restore(m, "20240101");
        Fixture.waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("Geslo ni pravilno!"));
    }

    @Test
    public void failedRestoreKeepsTheDatabase() throws Exception {
        store.saveOrder(order("5", "x"));
        // a backup whose data is no database
        Files.write(Fixture.data.resolve("20240101part0.bak"), "AAAA".getBytes());
        MojBirobox m = open();
        restore(m, superuserPassword());
        Fixture.waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("Neuspešno restavriranje baze"));
        // A failed restore leaves the existing database in place with its one order.
        assertEquals(1, ordersInDatabase(m));

        // the listed backup is gone from the server by the time it is restored
        Files.delete(Fixture.data.resolve("20240101part0.bak"));
        restore(m, superuserPassword());
        Fixture.waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("ni delov arhiva 20240101"));
        assertEquals(1, ordersInDatabase(m));
        // The progress indicator is hidden again after the failure.
        assertFalse(Fixture.progressShowing());
    }

    static long ordersInDatabase(MojBirobox m) {
        // Opened read-only, and closed in finally even when the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(m.getDatabasePath("order_database").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM orders", null);
        } finally {
            db.close();
        }
    }

    /** Restore: the first backup date in the dropdown, then the superuser password. */
    void restore(MojBirobox m, String password) {
        m.findViewById(R.id.btn_restoreDatabase).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dropdown lists backup dates as eight digits, and the first one is kept.
        assertTrue(find(choose.getWindow().getDecorView(), Spinner.class).getSelectedItem().toString().matches("\\d{8}"));
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // The login dialog has one EditText, the first one find returns.
        find(login.getWindow().getDecorView(), EditText.class).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The password is the date five days after today as yyyyMMdd. Calendar.add rolls over into the
     * next month or year where needed.
     */
    static String superuserPassword() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 5);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /**
     * A minimal order: number, current date, total, payment method and a comment that can be made
     * as large as a test needs.
     */
    static OrderViewModel order(String number, String comment) {
        OrderViewModel o = new OrderViewModel();
        o.setInvoiceNumber(number);
        o.setDate(new Date());
        o.setTotal("1.80 EUR");
        o.setPaymentMethod("Gotovina");
        o.setComment(comment);
        return o;
    }

    /** The texts of the dialog's views, one per line. */
    static String message(Dialog d) {
        // An empty string for a missing or hidden dialog lets waitFor keep polling instead of
        // failing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView()).trim();
    }

    static String texts(View v) {
        // Collects depth-first every TextView's text, including buttons and edit fields, one per
        // line.
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, the view itself before its children. It returns the first match, or null
        // when there is none.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }
}
