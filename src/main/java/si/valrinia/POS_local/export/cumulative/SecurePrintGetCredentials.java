package si.valrinia.POS_local.export.cumulative;

import android.app.Activity;

import java.util.function.Consumer;

import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;

/**
 * Gets the fiscal data used for printing (placeholder data on a device that is not fiscalized)
 * and hands it to onReady on the UI thread.
 */
public class SecurePrintGetCredentials {
    Activity activity;
    Consumer<FursFiscalData> onReady;

    public SecurePrintGetCredentials(Activity activity, Consumer<FursFiscalData> onReady) {
        this.activity = activity;
        this.onReady = onReady;
    }

    public void print() {
        activity.runOnUiThread(() -> {
            try {
                onReady.accept(GPersistentFursData.Get("printing"));
            } catch (Exception e) {
                Utility.showErrorDialog(activity, "Napaka pri tiskanju.", e);
            }
        });
    }
}
