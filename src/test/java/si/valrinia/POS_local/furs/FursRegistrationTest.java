/*
 * Registers business premise PP1 with device B1 through FiscalizationActivity, the way a user
 * fills and submits the form, against FursServer and the Fixture server. One test takes the
 * certificate from the Fixture server through a BiroboxDataAccessor installed as the singleton.
 * The other picks a certificate file through the document picker, then goes through a wrong
 * password and a refusal from FURS. A successful registration persists the FURS data and the
 * certificate and finishes the activity. A failed one shows a dialog and keeps the form enabled
 * with what was typed.
 */
package si.valrinia.POS_local.furs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import si.valrinia.POS_local.Fixture;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.orders_full.fiscalization.FiscalizationActivity;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.stubs.FursServer;

/** Registering the business premise through the Fiskalizacija screen, against the FURS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FursRegistrationTest {
    /**
     * The name of the test certificate file under the furs test resources.
     */
    static final String P12 = "certifikat_geslo123.p12";

    @Before
    public void setUp() throws Exception {
        FursServer.start();
        Fixture.startServer();
        // Clears any data accessor left by another test, so the activity offers the server's
        // certificate only where a test installs an accessor.
        DataAccessorSingleton.setInstance(null);
        // All-files access (API 33+), granted in the system settings on a device
        ShadowEnvironment.addExternalDir("sdcard");
        // The activity reads the picked certificate from shared storage, which needs this
        // permission on newer API levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    /**
     * Overwrites any earlier copy, so repeated runs in the same directory do not fail.
     */
    static void copyCertificate(Path target) throws Exception {
        try (InputStream in = FursRegistrationTest.class.getResourceAsStream("/furs/" + P12)) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Fills the form as a user: real estate premise PP1, device B1, VAT payer. */
    static void fillForm(FiscalizationActivity a, String password, String taxNumber) {
        Fixture.type(a, R.id.certifikat_geslo, password);
        Fixture.type(a, R.id.tax_number, taxNumber);
        Fixture.type(a, R.id.business_premise_id, "PP1");
        Fixture.type(a, R.id.cadastral_number, "365");
        Fixture.type(a, R.id.building_number, "12");
        Fixture.type(a, R.id.building_section_number, "3");
        Fixture.type(a, R.id.street, "Trubarjeva cesta");
        Fixture.type(a, R.id.house_number, "5");
        Fixture.type(a, R.id.community, "Ljubljana");
        Fixture.type(a, R.id.city, "Ljubljana");
        Fixture.type(a, R.id.postal_code, "1000");
        Fixture.type(a, R.id.electronic_device_id, "B1");
        ((CheckBox) a.findViewById(R.id.davcni_zavezanec)).setChecked(true);
    }

    static String latestDialogText(Dialog previous) {
        // Waits for a dialog other than previous that is showing, so a dialog still shown from an
        // earlier step is not read again. Passing null accepts the first dialog shown.
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        // Only the message view is read, not the title or buttons.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registersPremiseWithCertificateFromBirobox() throws Exception {
        // The certificate on the Birobox server; its password is in the file name
        copyCertificate(Fixture.data.resolve(P12));
        // The accessor is keyed by tax number and password joined with an underscore, and installs
        // itself as the singleton through the callback.
        new BiroboxDataAccessor(Fixture.TAXNUM + "_" + Fixture.PASSWORD, DataAccessorSingleton::setInstance);
        FiscalizationActivity a = Robolectric.buildActivity(FiscalizationActivity.class).setup().get();
        // The typed password is not the certificate's, so a successful registration shows that the
        // password taken with the server's certificate is used.
        fillForm(a, "se ne uporabi", "12345678");
        a.findViewById(R.id.business_premise_confirm_button).performClick();

        // The first dialog asks whether to use the certificate found on the server. Accepting it
        // starts the registration.
        Fixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog useBirobox = (AlertDialog) ShadowDialog.getLatestDialog();
        useBirobox.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only after a successful registration.
        Fixture.waitFor(a::isFinishing);

        // The registration is stored under the "fiscalization" key with the tax number, premise,
        // device and VAT payer flag from the form.
        FursFiscalData data = GPersistentFursData.Get("fiscalization");
        assertEquals("12345678", data.getTaxnum());
        assertEquals("PP1", data.getBusinessPremiseId());
        assertEquals("B1", data.getElectronicDeviceId());
        assertTrue(data.isDavcniZavezanec());
        // FursServer keeps each registered premise under tax number/premise ID, and the stored
        // request holds the address typed in the form.
        assertTrue(FursServer.premises.get("12345678/PP1").contains("Trubarjeva cesta"));
        // The certificate is kept (with its password) for fiscalizing invoices, also after a restart
        PersistedFiscallizationCertificate.initialize(a);
        assertNotNull(PersistedFiscallizationCertificate.getInstance().getPrivateKey());
    }

    @Test
    public void wrongPasswordAndFursErrorLeaveFormUsable() throws Exception {
        // The cache directory gives the picker result a file URI the activity can open.
        File p12 = new File(RuntimeEnvironment.getApplication().getCacheDir(), P12);
        copyCertificate(p12.toPath());
        FiscalizationActivity a = Robolectric.buildActivity(FiscalizationActivity.class).setup().get();
        // The user picks the certificate file in the system's document picker
        a.findViewById(R.id.certifikat_button).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Returns the file as the picker result. The badge shows that the certificate was
        // accepted.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(p12)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.badgeCertifikatNastavljen).getVisibility());

        fillForm(a, "napacno", "12345678");
        a.findViewById(R.id.business_premise_confirm_button).performClick();
        String text = latestDialogText(null);
        // The certificate cannot be opened with the wrong password, so registration fails with a
        // message naming the password.
        assertTrue(text, text.contains("ni uspela") && text.contains("geslo"));
        assertTrue(a.findViewById(R.id.street).isEnabled());

        // Right password, but FURS refuses the tax number
        Dialog first = ShadowDialog.getLatestDialog();
        // Dismissing the first dialog lets latestDialogText tell the next dialog apart from it.
        first.dismiss();
        fillForm(a, "geslo123", "1234");
        a.findViewById(R.id.business_premise_confirm_button).performClick();
        text = latestDialogText(first);
        assertTrue(text, text.contains("Registracija ni uspela") && text.contains("S004"));
        assertTrue(a.findViewById(R.id.street).isEnabled());
        assertFalse(a.isFinishing());
        // A refused registration leaves no stored FURS data and no premise on the server.
        assertFalse(GPersistentFursData.Is());
        assertFalse(FursServer.premises.containsKey("1234/PP1"));

        // Opened again, the form shows what was typed, not the fixed prefill
        FiscalizationActivity again = Robolectric.buildActivity(FiscalizationActivity.class).setup().get();
        // What was typed is kept even when registration fails and shown when the screen is opened
        // again.
        assertEquals("1234", ((TextView) again.findViewById(R.id.tax_number)).getText().toString());
    }
}
