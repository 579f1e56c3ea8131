/*
 * Collects a pre-reimport listener and a data store setup builder fluently, then hands both, with
 * the activity, to a new access manager.
 */
package si.valrinia.POS_local.entry;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Wires the pre-reimport listener and the data store setup into an access manager.
 */
public class DataReimportingFlow {
    EntryActivity activity;
    Consumer<Callable<Integer>> beforeReimporting;
    DataStoreSetupBuilder setupBuilder;

    /**
     * Keeps only the activity; the other two arguments are not stored.
     */
    public DataReimportingFlow(EntryActivity activity, FetchAndStoreSifrant fas, OrderListActivityTransition transition) {
        this.activity = activity;
    }

    public DataReimportingFlow set_BeforeReimporting_Listener(Consumer<Callable<Integer>> listener) {
        this.beforeReimporting = listener;
        return this;
    }

    public DataReimportingFlow set_DataStoreSetup(DataStoreSetupBuilder setupBuilder) {
        this.setupBuilder = setupBuilder;
        return this;
    }

    /**
     * Passes the fields as they are at this moment, so a setter not called before build leaves
     * null in the manager.
     */
    EntryActivity_DataAccessorAccessManager build() {
        return new EntryActivity_DataAccessorAccessManager(activity, beforeReimporting, setupBuilder);
    }
}
