/*
 * Sets up process-wide state at startup. It stores the application context and the fiscalization
 * and production flags in GGlobals, opens the order store, and loads the persisted fiscalization
 * certificate. It then asks the printer service to connect, and a successful connection sets
 * IS_SUNMI.
 */
package si.valrinia.POS_local;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.printing.printer.utils.sunmi_printer.utils.AidlUtil;

public class BaseApp extends MultiDexApplication {


    /**
     * Starts false and becomes true only when the printer service connection reports success, so
     * it stays false if that never happens.
     */
    public static boolean IS_SUNMI = false;


    @Override
    public void onCreate() {
        super.onCreate();
        GGlobals.APPLICATION_CONTEXT = getApplicationContext();

        GGlobals.useFiscallization = true;
        GGlobals.IS_PRODUCTION = true;

        OrderStore.Factory.getStore(getApplicationContext());

        // A failure to load the certificate is caught and only logged, so startup continues either
        // way.
        try {
            PersistedFiscallizationCertificate.initialize(getApplicationContext());
        } catch (Exception e) {
            Log.d("asd","asdas");
        }


        AidlUtil.getInstance().connectPrinterService(BaseApp.this, () -> {
            onConnectionSuccessful();
            return null;
        });

    }

    public void onConnectionSuccessful(){
        IS_SUNMI = true;
    }


}
