/*
 * Registers a business premise by first persisting a signing certificate with its password, then
 * building a CFurs client from that persisted certificate and sending the premise request through
 * CFurs_BusinessPremise. The result is reported only through the two callbacks given at
 * construction: the request and its response on success, or the exception on failure. A separate
 * step, persistFiscalData, turns a request plus device data into FursFiscalData JSON and hands it
 * to GPersistentFursData.
 */
package si.valrinia.POS_local.orders_full.fiscalization;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.CFurs_BusinessPremise;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremise;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseRequest;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseResponse;

public class FiscalizationActivity_Registration {
    FiscalizationActivity activity;
    boolean isProduction;
    Consumer<Exception> onRegisterFailed;
    BiConsumer<SFurs_BusinessPremiseRequest, SFurs_BusinessPremiseResponse> onRegisterSuccess;

    public FiscalizationActivity_Registration(FiscalizationActivity activity, BiConsumer<SFurs_BusinessPremiseRequest, SFurs_BusinessPremiseResponse> onRegisterSuccess, Consumer<Exception> onRegisterFailed, boolean isProduction) {
        this.activity = activity;
        this.isProduction = isProduction;
        this.onRegisterFailed = onRegisterFailed;
        this.onRegisterSuccess = onRegisterSuccess;
    }

    /**
     * Storing comes first because sendFursRegistration reads the certificate back through
     * PersistedFiscallizationCertificate.getInstance(); an exception from storing propagates to
     * the caller and does not reach onRegisterFailed.
     */
    public void sendFursRegistrationRequest(Uri selectedFursCertificate, String fursPassword, SFurs_BusinessPremiseRequest premise) throws Exception {
        PersistedFiscallizationCertificate.storeCertificate(activity.getApplicationContext(), selectedFursCertificate, fursPassword);
        sendFursRegistration(premise);
    }

    /**
     * Same flow as the Uri overload, with the certificate given as a file path string.
     */
    public void sendFursRegistrationRequest(String certificatePath, String fursPassword, SFurs_BusinessPremiseRequest premise) throws Exception {
        PersistedFiscallizationCertificate.storeCertificate(activity.getApplicationContext(), certificatePath, fursPassword);
        sendFursRegistration(premise);
    }

    private void sendFursRegistration(SFurs_BusinessPremiseRequest premise) {
        CFurs furs = new CFurs(isProduction, PersistedFiscallizationCertificate.getInstance());
        CFurs_BusinessPremise businessPremise = new CFurs_BusinessPremise(furs, activity.getApplicationContext());
        // The request runs on the calling thread. Because onRegisterSuccess is called inside the
        // try, an exception thrown by that callback is also routed to onRegisterFailed.
        try {
            SFurs_BusinessPremiseResponse response = businessPremise.FursBusinessPremise(premise);
            onRegisterSuccess.accept(premise, response);
        } catch (Exception e) {
            onRegisterFailed.accept(e);
        }
    }

    void persistFiscalData(SFurs_BusinessPremiseRequest premise, String electronicDevice, boolean davcniZavezanec) {
        SFurs_BusinessPremise businessPremise = premise.getBusinessPremise();
        FursFiscalData fiscalData = new FursFiscalData();

        fiscalData.setTaxnum(businessPremise.getTaxNumber());
        fiscalData.setBusinessPremiseId(businessPremise.getBusinessPremiseId());
        fiscalData.setElectronicDeviceId(electronicDevice);
        fiscalData.setDavcniZavezanec(davcniZavezanec);

        GPersistentFursData.Set(new Gson().toJson(fiscalData));
    }

}
