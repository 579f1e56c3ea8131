/*
 * Runs the entry screen, which needs Bluetooth permission before any of its parts are built. On
 * grant it creates the code-list fetcher, the order-list transition, the GUI and the reimport
 * flow; on denial no layout is set. Two credential pairs are used: tax number plus password,
 * joined as "taxnum_password" for import, the Moj Birobox screen and taxphone entry, and an
 * operator username and password. The operator pair is checked against the loaded operator list.
 * Entering loads articles and customers on a background thread, then continues on the UI thread
 * into the taxphone entry handler, which leads to the order list.
 */
package si.valrinia.POS_local.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.Callable;

import si.valrinia.POS_local.BiroboxAlertDialogPrompt;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.MojBirobox;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.background.background_newyearcheck.NewYearService;
import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.error_handling.Utility;

public class EntryActivity extends AppCompatActivity {
    final static String TAG = "LoginActivity_M";
    /**
     * Static, so it is reachable through the class; each permission grant replaces it.
     */
    public static FetchAndStoreSifrant fetchAndStoreSifrant;
    private EntryActivityGui gui;
    public OrderListActivityTransition transition;
    /**
     * Set to the credential passed to the most recent import.
     */
    private String dataAccessCredential;

    ReimportingFlowBuilder dataReimportingFlow;
    private BluetoothPermissionHandler bluetoothPermissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup happens in the grant callback; until then gui, transition,
        // fetchAndStoreSifrant and dataReimportingFlow stay null.
        bluetoothPermissionHandler = new BluetoothPermissionHandler(this, new BluetoothPermissionHandler.PermissionRequestResult() {
            @Override
            public void onPermissionGranted() {

                fetchAndStoreSifrant = new FetchAndStoreSifrant();
                transition = new OrderListActivityTransition(EntryActivity.this);

                setContentView(R.layout.activity_login);

                gui = new EntryActivityGui(EntryActivity.this,
                        () -> onMojBiroboxClick(),
                        view -> onVstopVProgramClick(view),
                        view -> onImportButtonClicked(view));
                gui.Create();

                dataReimportingFlow = new ReimportingFlowBuilder(EntryActivity.this,
                        fetchAndStoreSifrant,
                        () -> onImportCompleted(),
                        transition);
            }

            @Override
            public void onPermissionDenied() {}
        });

        // Started on every onCreate, whether or not the permission is granted.
        this.startService(new Intent(this, NewYearService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the handler can invoke the granted or denied callback registered in
        // onCreate.
        bluetoothPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each close is wrapped on its own so a failure in one still lets the other run, clearing
        // progress displays left over when the screen resumes.
        try { ApplicationStatusDisplayer.progressCloseOnUiThread(this); } catch (Exception e) { }
        try { ApplicationStatusDisplayer.progressClose(); } catch (Exception e) { }
    }

    public void onImportButtonClicked(View view) {
        // Both tax-number fields must be non-empty; tax number 123 and password abc import with
        // credential "123_abc".
        if (userPassAreFilled()) {
            ApplicationStatusDisplayer.prosimoPocakajte(this, "Nalagam");

            String credential = getDataAccessCredential();
            dataAccessCredential = credential;

            dataReimportingFlow.go(credential);
        } else {
            showSnackbar("Vnesite uporabniško ime in geslo");
        }
    }

    private void onImportCompleted() {
        // Rerendering reads the stored API key again, which the import may have changed.
        gui.Rerender();
    }

    /**
     * Typed tax-number credentials take priority; the stored API key is used only when either
     * field is empty and the key is non-empty.
     */
    private void onMojBiroboxClick() {
        Intent intent = new Intent(this, MojBirobox.class);
        String credential = null;
        if (userPassAreFilled()) {
            credential = getDataAccessCredential();
        } else if (!GPersistentApiKey.Get().isEmpty()) {
            credential = GPersistentApiKey.Get();
        }
        if (credential == null) {
            showSnackbar("Vpis ni uspel.");
        } else {
            intent.putExtra("credential", credential);
            this.startActivity(intent);
        }
    }

    public void onVstop() {
        try {
            // No emptiness check here: with both fields empty the handler receives "_".
            String credential = getDataAccessCredential();
            TaxphoneVstopHandler vstopHandler = new TaxphoneVstopHandler(this, () -> goToOrders(), credential);
            vstopHandler.handle();
        } catch (Exception e) {
            Utility.showErrorDialog(this, e.getMessage(), e);
        }
    }

    public void onVstopVProgramClick(View view){
        // Operators are loaded before validation because validateUserCredentials searches that
        // list.
        fetchAndStoreSifrant.setupValriniaOperaters();

        // User validation
        try {
            GGlobals.vpisaniOperater = validateUserCredentials(); //will give an exception if failed
        }
        catch (Exception e){
            // Validation failure stops the flow before any loading or saving happens.
            Toast.makeText(this, "Uporabnisko ime ali geslo je napacno!",  Toast.LENGTH_LONG).show();
            return;
        }

        ApplicationStatusDisplayer.prosimoPocakajte(this, "Nalagam");
        // Article and customer lists load off the UI thread; afterwards the progress closes and
        // onVstop runs back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAndStoreSifrant.setupSifrantArtiklov();
                fetchAndStoreSifrant.setupSifrantKupcev();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationStatusDisplayer.progressClose();
                        onVstop();
                    }
                });
            }
        }).start();

        //remember the user
        GPersistentString.Set("last_login_user","last_login_user",GGlobals.vpisaniOperater.username);
        GPersistentString.Set("last_login_user","last_login_user_password",GGlobals.vpisaniOperater.password);
        GPersistentString.Set("last_login_user","last_login_user_taxnum",GGlobals.vpisaniOperater.taxnum);
        // These values are saved right after the loading thread starts, not after it finishes; the
        // admin flag is stored as the string "true" or "false".
        GPersistentString.Set("last_login_user","last_login_user_admin",GGlobals.vpisaniOperater.admin ? "true" : "false");

    }

    void goToOrders()
    {
        // When articles without a price exist, the move to the order list happens only from the
        // prompt's callback; otherwise it happens at once.
        if(FetchAndStoreSifrant.thereAreArticlesWithNoPrice)
        {
            final BiroboxAlertDialogPrompt prompt = new BiroboxAlertDialogPrompt();
            String message = "POZOR! V šifrantu artiklov so artikli brez cen. Teh artiklov v aplikaciji ne morete uporabljati! Nadaljujem?";
            prompt.show(this, message, "", "", "", new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    transition.hideKeyboard();
                    transition.moveToOrderListActivity();
                    return null;
                }
            });
        }
        else
        {
            transition.hideKeyboard();
            transition.moveToOrderListActivity();
        }
    }

    private void showSnackbar(String msg) {
        View root = findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(root, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private String getDataAccessCredential()
    {
        // Example: tax number 123 and password abc give "123_abc".
        String password = gui.dataAccessCredentialTaxnumPassword.getText().toString();
        return gui.dataAccessCredentialTaxnum.getText().toString() + "_" + password;
    }

    private boolean userPassAreFilled()
    {
        // Both fields are required; text made only of spaces still counts as filled.
        return (!gui.dataAccessCredentialTaxnumPassword.getText().toString().isEmpty() &&
                !gui.dataAccessCredentialTaxnum.getText().toString().isEmpty());
    }

    /**
     * The username matches ignoring case and the password exactly, so "Ana" matches a stored "ana"
     * with the same password. The first matching operator in list order is returned, and a
     * RuntimeException is thrown when none matches.
     */
    public ValriniaOperater validateUserCredentials()
    {
        final String userUsername = gui.dataAccessCredentialOperater.getText().toString();
        final String userPassword = gui.dataAccessCredentialOperaterPassword.getText().toString();

        // Only valid user is the one that has corresponding username and password
        for (ValriniaOperater o: fetchAndStoreSifrant.valriniaOperaters)
            if (o.username.equalsIgnoreCase(userUsername) && o.password.equals(userPassword))
                return o;

        throw new RuntimeException("Username or password incorrect!");
    }
}
