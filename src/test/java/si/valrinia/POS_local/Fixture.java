package si.valrinia.POS_local;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import si.valrinia.POS_local.data.persistent.GPersistentInvoiceNumber;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.stubs.BiroboxServer;

/**
 * Shared test set-up: the Birobox stand-in on a temp copy of stubs/sample-data, and the real
 * import and operator login through EntryActivity.
 */
public class Fixture {
    public static final String TAXNUM = "12345678", PASSWORD = "demo", OPERATOR = "ana", OPERATOR_PASSWORD = "1234";
    public static BiroboxServer server;
    /** The key's folder on the stand-in. */
    public static Path data;

    /**
     * Starts the stand-in on a fresh copy of the sample data and points the app at it. Also drops
     * the order store and invoice/delivery-note numbers kept in statics by an earlier test.
     */
    public static void startServer() throws IOException {
        stopServer();
        try {
            java.lang.reflect.Field f = OrderStore.Factory.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
            f = si.valrinia.POS_local.data.persistent.GPersistentDobavnicaNumber.class.getDeclaredField("currentNumber");
            f.setAccessible(true);
            f.set(null, Integer.MAX_VALUE);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        GPersistentInvoiceNumber.Reset();
        Path root = Files.createTempDirectory("birobox");
        Path sample = Paths.get("stubs/sample-data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, root.resolve(sample.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        data = root.resolve(TAXNUM + "_" + PASSWORD);
        server = BiroboxServer.start(root, 0);
        System.setProperty("birobox.address", server.address());
    }

    public static void stopServer() {
        if (server != null)
            server.stop();
        server = null;
    }

    /** The launcher screen, with the Bluetooth permissions granted. */
    public static EntryActivity startEntry() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    /** Types the tax number and password, presses Uvozi and waits for the operator login. */
    public static void importData(EntryActivity a, String taxnum, String password) {
        type(a, R.id.Authentication_Taxnum_EditText, taxnum);
        type(a, R.id.Authentication_TextView, password);
        a.findViewById(R.id.Authentication_Import_Button).performClick();
        waitFor(() -> a.findViewById(R.id.Auth_OperaterCredentials).getVisibility() == View.VISIBLE);
    }

    /** Operator login (Vstop); returns the next activity the entry screen starts. */
    public static Intent vstop(EntryActivity a, String user, String password) {
        type(a, R.id.Authentication_OperaterUsername_EditText, user);
        type(a, R.id.Authentication_OperaterPassword_EditText, password);
        a.findViewById(R.id.Authentication_SemZe_Button).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the stand-in if needed, imports, logs in as "ana" and starts the orders screen. */
    public static OrdersActivity login() throws IOException {
        if (server == null)
            startServer();
        EntryActivity a = startEntry();
        importData(a, TAXNUM, PASSWORD);
        Intent orders = vstop(a, OPERATOR, OPERATOR_PASSWORD);
        return Robolectric.buildActivity(OrdersActivity.class, orders).setup().get();
    }

    /** Whether a progress dialog (ApplicationStatusDisplayer) is still on screen. */
    public static boolean progressShowing() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof android.app.ProgressDialog && d.isShowing())
                return true;
        return false;
    }

    public static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs posted UI work until the condition holds (worker threads are real), at most 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
