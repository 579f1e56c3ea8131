/*
 * Drives the entry screen under Robolectric against the local stub server that Fixture starts
 * before and stops after every test. The tests cover the Bluetooth permission request at launch,
 * the first import and a re-import of the code lists, operator login, and the parsing of the
 * stored operator list. Most tests start the activity through Fixture.startEntry and run the
 * import through Fixture.importData. They then read back what the import left in the persistent
 * stores and in the static EntryActivity.fetchAndStoreSifrant. The static helpers at the end turn
 * rows, views and dialogs into plain strings, so the assertions compare text.
 */
package si.valrinia.POS_local.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationService;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.persistent.GPersistentArticlesCodeList;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.persistent.GPersistentTouchscreen;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * The application object from Robolectric's runtime, used here for the package manager and for
     * the shadow that lists started services.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh stub server is started before any activity is built, because the import and
        // login steps of these tests fetch from it.
        Fixture.startServer();
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    @Test
    public void launcherAsksBluetoothThenShowsImportForm() {
        // Resolving the launcher intent from the manifest proves that EntryActivity is the launch
        // activity, not merely that it can be started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntryActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, which is where the Bluetooth permission request
        // is expected to be made.
        EntryActivity a = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals("[android.permission.BLUETOOTH_CONNECT, android.permission.BLUETOOTH_SCAN]",
                java.util.Arrays.toString(request.requestedPermissions));
        // The request is answered as granted, with one result per requested permission in the same
        // order, which is what leads on to the import form.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // With no stored key, the import button and its prompt show, while the operator credential
        // block and its login button stay gone until an import succeeds.
        assertEquals(View.VISIBLE, a.findViewById(R.id.Authentication_Import_Button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Auth_TextView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.Auth_OperaterCredentials).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.Authentication_SemZe_Button).getVisibility());
        assertEquals("Version: 1.0.14-taxphone", ((TextView) a.findViewById(R.id.version_info)).getText().toString());
    }

    @Test
    public void firstImportStoresEverythingThenShowsOperatorLogin() throws Exception {
        EntryActivity a = Fixture.startEntry();
        a.findViewById(R.id.Authentication_Import_Button).performClick();
        // The main looper is idled so that anything the click posted is shown before hasText
        // searches the whole decor view.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(a.getWindow().getDecorView(), "Vnesite uporabniško ime in geslo"));

        // importData types the tax number and password and waits for the fetch chain; the stored
        // key joins the two with an underscore, and storedKeyFillsTaxnumAndPassword splits it
        // back.
        Fixture.importData(a, Fixture.TAXNUM, Fixture.PASSWORD);

        assertEquals("12345678_demo", GPersistentApiKey.Get());
        // Articles arrive in two pages, and both the page count and the exact text of the second
        // page are kept.
        assertEquals(2, GPersistentArticlesCodeList.GetPages());
        assertEquals(read("Art_2_2.json"), GPersistentArticlesCodeList.Get(2));
        assertEquals(read("Users.txt"), GPersistentString.Get("valrinia_operaterji"));
        assertEquals(read("TouchScreen.json"), GPersistentTouchscreen.Get());
        // both pages stitched under one header, partners loaded
        assertEquals("[1001, 1002, 1003, 2001, 2002, 2003, 2004]", codes(EntryActivity.fetchAndStoreSifrant.sifrantArtiklovDataRows));
        // The article header is held apart in GGlobals, so the data-row list above holds only
        // article codes, while the partner list still begins with its own header row.
        assertEquals("Šifra artikla", GGlobals.sifrantArtiklovHeaderRow.columns.get(0).getValue());
        assertEquals("[Šifra partnerja, P001, P002]", codes(EntryActivity.fetchAndStoreSifrant.sifrantKupcev.rows));
        // A finished import swaps the import button for the re-import button.
        assertEquals(View.GONE, a.findViewById(R.id.Authentication_Import_Button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Authentication_PonovniUvoz_Button).getVisibility());
    }

    @Test
    public void wrongKeyShowsErrorAndStoresNoKey() {
        EntryActivity a = Fixture.startEntry();
        // An unknown tax number with the demo password is expected to be rejected by the stub
        // server.
        Fixture.type(a, R.id.Authentication_Taxnum_EditText, "99999999");
        Fixture.type(a, R.id.Authentication_TextView, "demo");
        a.findViewById(R.id.Authentication_Import_Button).performClick();
        // The error dialog appears asynchronously, so the test polls until an AlertDialog is
        // actually showing instead of idling once.
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Napačna davčna številka ali geslo"));
        // A rejected login must leave the key store empty, so that no wrong credentials are
        // prefilled on the next start.
        assertEquals("", GPersistentApiKey.Get());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Authentication_Import_Button).getVisibility());
    }

    @Test
    public void reimportClearsSettingsAndImportsAfresh() throws Exception {
        EntryActivity a = Fixture.startEntry();
        Fixture.importData(a, Fixture.TAXNUM, Fixture.PASSWORD);
        // Settings are planted before the re-import: kamera is expected to be cleared and
        // ELLYPOS_URL to survive. Users.txt is rewritten with one record in the
        // name|password|taxnum; form, which proves that the operator list is fetched again.
        GPersistentString.Set("kamera", "DA");
        GPersistentString.Set("ELLYPOS_URL", "http://127.0.0.1:9/");
        Files.write(Fixture.data.resolve("Users.txt"), "eva|9|12345678;".getBytes(StandardCharsets.US_ASCII));

        // Re-import returns the screen to its first state before any new import is run.
        a.findViewById(R.id.Authentication_PonovniUvoz_Button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.Authentication_Import_Button).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.Auth_OperaterCredentials).getVisibility());
        Fixture.importData(a, Fixture.TAXNUM, Fixture.PASSWORD);

        assertEquals("", GPersistentString.Get("kamera"));
        assertEquals("http://127.0.0.1:9/", GPersistentString.Get("ELLYPOS_URL"));
        assertEquals("12345678_demo", GPersistentApiKey.Get());
        // Only the single operator from the rewritten file remains, so the old list was replaced
        // rather than merged.
        assertEquals(1, EntryActivity.fetchAndStoreSifrant.valriniaOperaters.size());
        assertEquals("eva", EntryActivity.fetchAndStoreSifrant.valriniaOperaters.get(0).username);
    }

    @Test
    public void operatorLoginOpensOrdersScreen() throws Exception {
        EntryActivity a = Fixture.startEntry();
        Fixture.importData(a, Fixture.TAXNUM, Fixture.PASSWORD);
        Fixture.type(a, R.id.Authentication_OperaterUsername_EditText, "ana");
        Fixture.type(a, R.id.Authentication_OperaterPassword_EditText, "wrong");
        a.findViewById(R.id.Authentication_SemZe_Button).performClick();
        // A wrong password only raises a toast and keeps the entry screen.
        assertEquals("Uporabnisko ime ali geslo je napacno!", ShadowToast.getTextOfLatestToast());

        // vstop logs in and returns the next started activity; the username is typed in upper case
        // but matches the stored lower-case operator, and the lower-case form is what gets saved.
        Intent next = Fixture.vstop(a, "ANA", Fixture.OPERATOR_PASSWORD);
        assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana", GGlobals.vpisaniOperater.username);
        assertTrue(GGlobals.vpisaniOperater.admin);
        assertEquals("ana", GPersistentString.Get("last_login_user"));
        // Login also stores the license text from the server under licenca.
        assertEquals(read("license.txt"), GPersistentString.Get("licenca"));
        // The started services are drained one by one, since the fiscalization service need not be
        // the first; |= keeps the flag once it is found, and intents without a component are
        // skipped.
        boolean fiscalization = false;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            fiscalization |= s.getComponent() != null && s.getComponent().getClassName().equals(FiscalizationService.class.getName());
        assertTrue(fiscalization);

        // The orders screen built from the returned intent starts empty, with a zero count, a zero
        // total and a populated command-button bar.
        OrdersActivity o = Robolectric.buildActivity(OrdersActivity.class, next).setup().get();
        assertEquals("Seznam 0", text(o, R.id.ordersTitle));
        assertEquals("0", text(o, R.id.total_kolicina_number));
        assertEquals("0.00 €", text(o, R.id.total_price_number));
        assertTrue(((ViewGroup) o.findViewById(R.id.OrdersTab_CommandButtons_Layout)).getChildCount() > 0);
    }

    @Test
    public void articlesWithoutPriceAreDroppedAndAskedAbout() throws Exception {
        // Blanking the one "1,60" price in the second page before the import turns article 2002
        // into an article without a price.
        String page = read("Art_2_2.json").replace("\"1,60\"", "\"\"");
        Files.write(Fixture.data.resolve("Art_2_2.json"), page.getBytes(StandardCharsets.US_ASCII));
        EntryActivity a = Fixture.startEntry();
        Fixture.importData(a, Fixture.TAXNUM, Fixture.PASSWORD);
        // The priceless article is dropped from the data rows during the import.
        assertEquals("[1001, 1002, 1003, 2001, 2003, 2004]", codes(EntryActivity.fetchAndStoreSifrant.sifrantArtiklovDataRows));

        Fixture.type(a, R.id.Authentication_OperaterUsername_EditText, "marko");
        Fixture.type(a, R.id.Authentication_OperaterPassword_EditText, "5678");
        a.findViewById(R.id.Authentication_SemZe_Button).performClick();
        // Login is held by a warning dialog, and no activity is started until its positive button
        // is pressed.
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).startsWith("POZOR! V šifrantu artiklov so artikli brez cen"));
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming continues to the orders screen asynchronously, hence the poll.
        Fixture.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(OrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usersFormatWithAndWithoutAdmin() {
        // Records are split on ';' and fields on '|' as name, password, tax number and an optional
        // role. Admin gives admin true, while Blagajna or a missing field gives false. The record
        // without pipes is skipped and the trailing ';' adds nothing, so three of the four records
        // survive.
        GPersistentString.Set("valrinia_operaterji", "ana|1|111|Admin;no pipe here;bo|2|222;cene|3|333|Blagajna;");
        FetchAndStoreSifrant fas = new FetchAndStoreSifrant();
        fas.setupValriniaOperaters();
        assertEquals(3, fas.valriniaOperaters.size());
        ValriniaOperater ana = fas.valriniaOperaters.get(0), bo = fas.valriniaOperaters.get(1);
        assertEquals("ana 1 111 true", ana.username + " " + ana.password + " " + ana.taxnum + " " + ana.admin);
        assertEquals("bo 2 222 false", bo.username + " " + bo.password + " " + bo.taxnum + " " + bo.admin);
        assertEquals(false, fas.valriniaOperaters.get(2).admin);
    }

    @Test
    public void storedKeyFillsTaxnumAndPassword() {
        // The stored key is split at the first underscore only, so the password may itself contain
        // underscores, as in de_mo.
        GPersistentApiKey.Set("12345678_de_mo");
        EntryActivity a = Fixture.startEntry();
        assertEquals("12345678", text(a, R.id.Authentication_Taxnum_EditText));
        assertEquals("de_mo", text(a, R.id.Authentication_TextView));
        // A key that ends in the underscore leaves the password field empty.
        GPersistentApiKey.Set("12345678_");
        assertEquals("", text(Fixture.startEntry(), R.id.Authentication_TextView));
    }

    @Test
    public void navodilaOpensInstructionsLink() {
        EntryActivity a = Fixture.startEntry();
        a.findViewById(R.id.Authentication_NavodilaButton).performClick();
        // The instructions button opens an ACTION_VIEW intent for an external web document.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("docs.google.com", i.getData().getHost());
    }

    /**
     * Fixture files are decoded as Cp1250, so their accented letters match the stored strings they
     * are compared with.
     */
    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Fixture.data.resolve(file)), "Cp1250");
    }

    /**
     * Column 0 of each row holds the code, and the list's toString gives the bracketed,
     * comma-separated form the assertions use.
     */
    static String codes(List<Row> rows) {
        List<String> c = new ArrayList<>();
        for (Row r : rows)
            c.add(r.columns.get(0).getValue());
        return c.toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty string when the dialog has no standard message view, so callers can use
     * contains or startsWith without a null check.
     */
    static String message(android.app.Dialog d) {
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? "" : tv.getText().toString();
    }

    /**
     * Depth-first search for a TextView whose full text equals the given string; buttons and edit
     * fields match too, because they extend TextView.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
