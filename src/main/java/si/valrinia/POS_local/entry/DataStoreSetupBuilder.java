/*
 * Collects what an import needs: the activity, the fetch helper, the screen transition, a
 * completion callback, a credential and a data accessor. build() then yields a DataStoreSetup
 * whose importData downloads in a fixed order and, only when every step succeeds, stores the key,
 * publishes the accessor and runs the completion callback on the UI thread.
 */
package si.valrinia.POS_local.entry;

import java.util.ArrayList;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.KeyDoesntExistException;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.persistent.GPersistentTouchscreen;
import si.valrinia.POS_local.error_handling.Utility;

/**
 * Builds the import: operators, articles, partners and touchscreen from the server, then the key.
 */
public class DataStoreSetupBuilder {
    EntryActivity activity;
    FetchAndStoreSifrant fas;
    OrderListActivityTransition transition;
    Runnable onCompleted;
    String credential;
    IDataAccessor accessor;

    public DataStoreSetupBuilder(EntryActivity activity, FetchAndStoreSifrant fas, OrderListActivityTransition transition) {
        this.activity = activity;
        this.fas = fas;
        this.transition = transition;
    }

    public DataStoreSetupBuilder setOnCompleted(Runnable onCompleted) {
        this.onCompleted = onCompleted;
        return this;
    }

    public DataStoreSetupBuilder setDataAccessCredential(String credential) {
        this.credential = credential;
        return this;
    }

    public DataStoreSetupBuilder setDataAccessor(IDataAccessor accessor) {
        this.accessor = accessor;
        return this;
    }

    /**
     * Copies only the accessor and the credential. The inner setup reads activity, fas, transition
     * and onCompleted from this builder when importData runs, so later setter calls still affect
     * it.
     */
    public DataStoreSetup build() {
        return new DataStoreSetup(accessor, credential);
    }

    /**
     * An inner (non-static) class, so each instance is tied to the builder that created it.
     */
    public class DataStoreSetup {
        IDataAccessor accessor;
        String credential;

        DataStoreSetup(IDataAccessor accessor, String credential) {
            this.accessor = accessor;
            this.credential = credential;
        }

        /**
         * Runs on a worker thread; reports every failure itself and then stores no key.
         */
        public void importData() {
            try {
                // Fetches operators first, then articles and partners under their prefixes. If any
                // step throws, the later steps are skipped, and nothing here undoes the ones that
                // already ran.
                fas.fetchOperaters(accessor);
                fas.fetchSifrantAndStoreToPersistentStorage(accessor, "Art_", "artikli");
                fas.fetchSifrantAndStoreToPersistentStorage(accessor, "Par_", "kupci");
                // Only the first touchscreen found is downloaded; if there are none, the literal
                // "[]" is stored instead.
                ArrayList<String> touchscreens = accessor.Search("", "TouchScreen");
                GPersistentTouchscreen.Set(touchscreens.isEmpty() ? "[]" : accessor.DownloadTouchscreen(touchscreens.get(0)));
                // The credential is stored and the accessor published only after every download
                // has succeeded, so other code never sees the new accessor before the data is in
                // place.
                GPersistentApiKey.Set(credential);
                DataAccessorSingleton.setInstance(accessor);
            } catch (KeyDoesntExistException e) {
                Utility.showErrorDialog(activity, "Napačna davčna številka ali geslo.", e);
                return;
            } catch (Exception e) {
                Utility.showErrorDialog(activity, "Problem pri uvažanju. Ali ste povezani na internet?", e);
                return;
            }
            // The import runs on a worker thread, but closing the progress dialog and hiding the
            // keyboard touch views, so they are posted to the UI thread.
            activity.runOnUiThread(() -> {
                ApplicationStatusDisplayer.progressClose();
                transition.hideKeyboard();
                // onCompleted must have been set before importData runs, or this throws on the UI
                // thread.
                onCompleted.run();
            });
        }
    }
}
