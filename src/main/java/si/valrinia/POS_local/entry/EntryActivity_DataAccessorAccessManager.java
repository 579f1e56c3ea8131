/*
 * Opens a data accessor from a credential on a background thread. When the accessor reports back
 * through the caller callback, it is handed to the setup builder and the data import runs on
 * another thread. A reimport first passes a task to the beforeAttemptingReimport consumer, which
 * decides when the credential is stored and the connection made; a plain connect skips that step.
 * Failures while creating the accessor close the progress display and show an error that includes
 * the exception message.
 */
package si.valrinia.POS_local.entry;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.IDataAccessorCaller;

class EntryActivity_DataAccessorAccessManager implements IDataAccessorCaller
{
    EntryActivity activity;
    Consumer<Callable<Integer>> beforeAttemptingReimport;
    DataStoreSetupBuilder setupBuilder;

    public EntryActivity_DataAccessorAccessManager(
            EntryActivity activity,
            Consumer<Callable<Integer>> beforeAttemptingReimport,
            DataStoreSetupBuilder setupBuilder
    )
    {
        this.activity=activity;
        this.beforeAttemptingReimport=beforeAttemptingReimport;
        this.setupBuilder=setupBuilder;
    }
    String dataAccessCredential;
    public void onReimportData(String credential)
    {
        // Connecting happens only when the consumer invokes this task.
        beforeAttemptingReimport.accept(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                dataAccessCredential=credential;
                connectToDatasource(credential);
                return -1;
            }
        });
    }
    public boolean connectToDatasource(String credential)
    {
        Thread t =new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The accessor is given this manager as its caller, so completion arrives
                    // through onDataAccessorInstantiationCompleted; the created object is not kept
                    // here.
                    new BiroboxDataAccessor(credential, EntryActivity_DataAccessorAccessManager.this);
                }
                catch (Exception ex)
                {
                    ApplicationStatusDisplayer.progressClose();
                    ApplicationStatusDisplayer.displayError(activity, "Problem pri uvažanju. Ali ste povezani na internet?" + ex.getMessage());
                }
            }
        });
        t.start();
        // Returns true as soon as the thread starts, before the outcome of the connection is
        // known.
        return true;
    }

    @Override
    public void onDataAccessorInstantiationCompleted(IDataAccessor dataAccessor)
    {
        Thread t=new Thread(new Runnable() {
            @Override
            public void run()
            {
                // The accessor must be set before build so the built setup imports through it.
                setupBuilder.setDataAccessor(dataAccessor);
                setupBuilder.build().importData();
            }
        });
        t.start();
    }
}
