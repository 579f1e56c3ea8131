/*
 * Collects a signature for an already saved order before the chain continues. Execute posts the
 * dialog to the UI thread and returns. On confirmation the bitmap is set on the ovm and stored
 * under its id, then next runs on a new HandlerThread with the same data and ovm; if the dialog is
 * never confirmed, next is not run.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.signature.SignatureDialog;

public class Signature implements IFinishingOperation{
    private Activity activity;
    private IFinishingOperation next;
    public Signature(Activity activity, IFinishingOperation next){
        this.activity = activity;
        this.next = next;
    }

    @Override
    public void Execute(final HashMap<String, String> data, final OrderViewModel ovm) throws Exception {
        // Posted because in the fiscal flow Execute is reached from the NewThread worker, and
        // Android dialogs must be shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSignatureDialog(data, ovm);
            }
        });
    }
    private void showSignatureDialog(final HashMap<String, String> data, final OrderViewModel ovm) {
        SignatureDialog signatureDialog = new SignatureDialog(activity);
        signatureDialog.show(new SignatureDialog.OnSignatureConfirmedListener() {
            @Override
            public void onConfirmed(Bitmap signatureBitmap) {
                // Save signature to ovm and persist
                ovm.setSignature(signatureBitmap);
                OrderStore store = OrderStore.Factory.getStore(activity.getApplicationContext());
                // Stored before continuing, so the signature is kept even if next fails.
                store.saveSignature(ovm.getId(), signatureBitmap);

                // Continue with the next operation on a background thread
                HandlerThread handlerThread = new HandlerThread("NetworkHandlerThread");
                handlerThread.start();
                Handler mHandler = new Handler(handlerThread.getLooper());
                mHandler.post(() -> {
                    try {
                        next.Execute(data, ovm);
                    } catch (Exception e) {
                        // This runs on the handler thread, not the UI thread, when it reports the
                        // error.
                        e.printStackTrace();
                        Utility.showErrorDialog(activity, "Prišlo je do napake pri izstavitvi računa", e);
                    }
                });
                // The posted work still runs; then the thread ends.
                handlerThread.quitSafely();
            }
        });
    }
}
