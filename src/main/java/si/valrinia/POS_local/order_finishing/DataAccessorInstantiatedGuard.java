/*
 * Makes sure a shared data accessor exists before the next operation runs. Execute stores data and
 * ovm in fields and starts a worker thread. If DataAccessorSingleton already has an instance, next
 * runs at once; otherwise a BiroboxDataAccessor is built with the stored API key and this guard as
 * its caller, and onDataAccessorInstantiationCompleted publishes it to the singleton before
 * continuing. On both paths next is executed on the UI thread with the stored data and ovm.
 */
package si.valrinia.POS_local.order_finishing;

import android.app.Activity;

import java.util.HashMap;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.IDataAccessorCaller;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;

public class DataAccessorInstantiatedGuard extends FinishingOperationBase implements IFinishingOperation, IDataAccessorCaller {
    HashMap<String, String> data;
    OrderViewModel ovm;
    public DataAccessorInstantiatedGuard(Activity activity, IFinishingOperation next) {
        super(activity, next);
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        this.ovm = ovm;
        this.data = data;
        ensureDataAccessor();
    }
    /**
     * The worker thread and the later callback read data and ovm from fields, so Execute must
     * assign both before starting the thread.
     */
    private void ensureDataAccessor() {//this.ovm needs to be set by now
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (DataAccessorSingleton.getInstance() == null)
                        new BiroboxDataAccessor(GPersistentApiKey.Get(), DataAccessorInstantiatedGuard.this);
                    else
                        runNextOnUiThread(data, ovm);
                } catch (Exception e) {
                    // A failure while checking or creating the accessor is reported from the
                    // worker thread, and next is not run.
                    ApplicationStatusDisplayer.displayError(activity, "Izvoz neuspesen!" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onDataAccessorInstantiationCompleted(IDataAccessor accessor) {
        // The singleton is set before continuing, so later runs of this guard find an instance and
        // go straight to next.
        DataAccessorSingleton.setInstance(accessor);
        runNextOnUiThread(data, ovm);
    }
    /**
     * Hands off to the UI thread, where an error thrown by next is reported the same way as a
     * creation error.
     */
    private void runNextOnUiThread(HashMap<String, String> data, OrderViewModel ovm){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    next.Execute(data, ovm);
                } catch (Exception e) {
                    ApplicationStatusDisplayer.displayError(activity, "Izvoz neuspesen!" + e.getMessage());
                }
            }
        });
    }
}
