/*
 * Screen that registers a business premise with FURS using a .p12 certificate. onCreate wires four
 * helpers through callbacks: the file picker reports the chosen URI, the view's control opens the
 * picker, the permission handler calls onReadyToStart once storage access exists, and the
 * registration helper reports success or failure. onRegisterStart_ButtonClick works on a
 * background thread. It uses the picked certificate, or else searches the data store for a p12
 * file and asks the user whether to use it. The outcome goes back to the caller as a boolean
 * extra, while the CONFIRMED_KEY preference tracks whether an attempt has been dispatched.
 */
package si.valrinia.POS_local.orders_full.fiscalization;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.function.Consumer;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseRequest;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseResponse;

public class FiscalizationActivity extends AppCompatActivity {
    /**************************************************** Basically globals **********************************************/
    public static final String PREFERENCES_NAME = "settings_preferences";
    /**
     * Reset to false in onReadyToStart and in onRegisterFailed; set to true once an attempt is
     * dispatched, and also when saving after a successful registration throws.
     */
    public static final String CONFIRMED_KEY = "confirmed";

    /**************************************************** Functionality **********************************************/
    boolean isProduction = false;

    /************************************************** File Choosing ***********************************************/

    /**
     * The ".p12" file uri, on disk, the cerificate for the furs, personalized to the company.
     * Given from the filebrowser option of the seller.
     */
    Uri certificateUri;

    /**
     * View class, which handles the application UI
     */
    FiscalizationActivity_View activityView;

    /**
     * Handles the file choosing, activity
     */
    FiscalizationActivity_FilePicking filePicking;

    /**
     * Handles the storage permissions
     */
    FiscalizationActivity_PermissionHandler permissionHandler;

    /**
     * Handles the registration of the business premise
     */
    FiscalizationActivity_Registration registration;

    /**
     * Preferences, holds the confirmation state of the registration
     */
    private SharedPreferences sharedPreferences;

    /**
     * Success and back navigation use this same result code; callers tell them apart only by the
     * RESULT_REGISTRATION_OUTCOME boolean extra.
     */
    public static final int RESULT_CODE_FISCALIZATION_ACTIVITY = 1923;
    public static final String RESULT_REGISTRATION_OUTCOME = "REG_OUTCOME";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isProduction = GGlobals.IS_PRODUCTION;

        // The picker hands each URI it receives to onCertificatePicked; a cancelled pick or a null
        // URI never reaches this callback.
        filePicking = new FiscalizationActivity_FilePicking(this, certificateUri -> onCertificatePicked(certificateUri));

        activityView = new FiscalizationActivity_View(this, () -> filePicking.openFilePicker(FiscalizationActivity_FilePicking.REQUEST_CODE_OPEN_CERTIFICATE));

        permissionHandler = new FiscalizationActivity_PermissionHandler(this, () -> onReadyToStart());

        // The registration helper reports through these two callbacks; onRegisterFailed posts its
        // work to the UI thread itself.
        registration = new FiscalizationActivity_Registration(this, (req, res) -> onRegisterSuccessful(req, res),
                e -> onRegisterFailed(e),
                isProduction);


        // Both onCreate and onResume call this, so onReadyToStart runs again each time the screen
        // resumes with access granted, resetting CONFIRMED_KEY and re-rendering the view.
        permissionHandler.ensureRequiredPermissions_Then_Start(); //onReadyToStart() runs once the permissions are granted
    }

    @Override
    protected void onResume() {
        super.onResume();

        permissionHandler.ensureRequiredPermissions_Then_Start(); //onReadyToStart() runs once the permissions are granted
    }

    private void onReadyToStart(){
        // sharedPreferences is first assigned here, and the registration paths write to it, so
        // they rely on onReadyToStart having run before them.
        sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(CONFIRMED_KEY, false).apply();

        // The view is rendered only while no fiscal data is persisted.
        if (!GPersistentFursData.Is()) {

            activityView.render(sharedPreferences, isProduction);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult){
        super.onRequestPermissionsResult(requestCode,permission,grantResult);
        permissionHandler.onRequestPermissionsResult(requestCode, permission, grantResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        filePicking.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * The false outcome is set before finishing, so the caller sees a failed registration. The
     * permission dialog's Cancel button also ends up here.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RESULT_REGISTRATION_OUTCOME, false);
        setResult(RESULT_CODE_FISCALIZATION_ACTIVITY, returnIntent);
        super.onBackPressed();
        finish();
    }

    /**
     * A stored URI makes registration use this file and skip the server search.
     */
    void onCertificatePicked(Uri certificateUri){
        this.certificateUri = certificateUri;
        findViewById(R.id.badgeCertifikatNastavljen).setVisibility(View.VISIBLE);
    }



    /****************************** Button Triggers ******************************/
    void onRegisterStart_ButtonClick() {
        // Runs off the UI thread; every UI change in this path goes through runOnUiThread in
        // showError, showWarning or the dialog helper.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String certificateName = null;
                    String certificateBase64 = null;  //Base 64
                    // The search runs only when no file was picked; it uses an empty search string
                    // with the p12 filter and takes only the first match.
                    if (certificateUri == null) {



                        String searchString = "";
                        ArrayList<String> certificates = DataAccessorSingleton.getInstance().Search(searchString, "p12");
                        if (certificates.size() != 0){
                            certificateBase64 = DataAccessorSingleton.getInstance().DownloadBase64(certificates.get(0));
                            certificateName = certificates.get(0);
                        }
                    }

                    // Reached only when no file was picked and the server returned a certificate.
                    // The dialog then chooses between the server copy and picking a file.
                    if (certificateName != null && !certificateName.equals("")) { // Searching was completed, a new name was found
                        final String finalCertificateName = certificateName;
                        final String finalCertificateBase64 = certificateBase64;
                        // The dialog runs the chosen callback on a fresh thread, so the
                        // server-copy registration also runs off the UI thread.
                        openDialogYouHaveLicenseOnBirobox(
                                () -> showWarning("Izberite certifikat s telefona v registracijskem meniju."),
                                () -> registerWithBirobox(finalCertificateName, finalCertificateBase64, e -> showError(e)));
                    } else if (certificateUri == null) {
                        showWarning("Certifikat ni bil najden. Prosimo, pokličite podporo strankam, da naložijo vaš certifikat na strežnik," +
                                " ali pa ga izberite s telefona v registracijskem meniju. Nadaljevanje ni mogoče brez tega koraka");
                        // Returning here skips setting CONFIRMED_KEY.
                        return;
                    } else {

                        // Errors inside registerWithCertUri go to showError through the consumer,
                        // not to the catch below.
                        registerWithCertUri(e -> showError(e));
                    }
                    // Set as soon as the attempt is dispatched, before any answer from the dialog
                    // or from FURS. It is skipped if no certificate was found or an exception was
                    // thrown above.
                    sharedPreferences.edit().putBoolean(CONFIRMED_KEY, true).apply();
                } catch (Exception ex) {
                    showError(ex);
                }
            }
        });
        t.start();
    }

    /**
     * Re-enables the form fields so the user can correct input and retry.
     */
    private void showError(Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityView.ableFields(true);

                Utility.showErrorDialog(FiscalizationActivity.this, "Registracija poslovnega prostora ni uspela!", ex);
            }
        });
    }

    private void showWarning(String warning){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityView.ableFields(true);
                Utility.showWarningDialog(FiscalizationActivity.this, warning);
            }
        });
    }

    /**
     * Sends the picked URI together with the password typed into the view.
     */
    void registerWithCertUri(Consumer<Exception> onErr) {
        try {
            String certificateGeslo = activityView.certifikatGeslo.getText().toString();
            registration.sendFursRegistrationRequest(certificateUri, certificateGeslo, activityView.adaptViewToBusinessPremiseRequest());
        }catch(Exception e){
            onErr.accept(e);
        }
    }

    void registerWithBirobox(String certificateName,String certificateBase64, Consumer<Exception> onErr){
        try {
            // the password is the part of the file name after "_", without the extension
            String certificateGeslo = certificateName.split("[_]")[1].replace(".p12", "");
            registration.sendFursRegistrationRequest(certificateBase64, certificateGeslo, activityView.adaptViewToBusinessPremiseRequest());
        }catch(Exception e){
            onErr.accept(e);
        }
    }


    /**
     * Saves the request along with the device id and the tax-payer checkbox, then returns true to
     * the caller. If saving throws, the screen stays open with its fields enabled.
     */
    void onRegisterSuccessful(SFurs_BusinessPremiseRequest req, SFurs_BusinessPremiseResponse res){
        try {
            registration.persistFiscalData(req, activityView.electronicDeviceId.getText().toString(), activityView.davcniZavezanec.isChecked());
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_REGISTRATION_OUTCOME, true);
            setResult(RESULT_CODE_FISCALIZATION_ACTIVITY, returnIntent);
            finish();
        }catch(Exception ex){
            sharedPreferences.edit().putBoolean(CONFIRMED_KEY, true).apply();
            Utility.showErrorDialog(FiscalizationActivity.this, "Registracija ni uspela.", ex);
            activityView.ableFields(true);
        }

    }

    /**
     * Resets CONFIRMED_KEY to false so a new attempt starts unconfirmed.
     */
    void onRegisterFailed(Exception ex){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedPreferences.edit().putBoolean(CONFIRMED_KEY, false).apply();
                Utility.showErrorDialog(FiscalizationActivity.this, "Registracija ni uspela.", ex);
                activityView.ableFields(true);
            }
        });

    }

    /**
     * Each button starts its callback on a new thread, keeping registration work off the UI
     * thread; closing the dialog without a button runs neither callback.
     */
    void openDialogYouHaveLicenseOnBirobox(Runnable onNot, Runnable onYes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onYes.run();
                                    }
                                });
                                t.start();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                Thread t2 = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onNot.run();
                                    }
                                });

                                t2.start();
                                break;
                        }
                    }

                };

                AlertDialog.Builder builder = new AlertDialog.Builder(FiscalizationActivity.this);
                builder.setMessage("Na strežniku birobox imate shranjen certifikat za davčno potrjevanje. " +
                        "Ali naj uporabim tega?").setPositiveButton("DA", listener)
                        .setNegativeButton("NE", listener).create().show();
            }
        });
    }



}
