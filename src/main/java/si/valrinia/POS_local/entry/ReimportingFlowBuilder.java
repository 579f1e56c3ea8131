/*
 * Wires up a data reimport. The constructor prepares a DataStoreSetupBuilder and a
 * DataReimportingFlow; go then builds an access manager and either reimports or connects afresh,
 * depending on whether a stored API key exists. Before a reimport, the listener clears the shared
 * preference files, except those whose names match a keep-list, and only then runs the connecting
 * task. A second cleanup, deleteDataBirobox, keeps a shorter list and also deletes all stored
 * orders; it is reached through the warning-dialog helper.
 */
package si.valrinia.POS_local.entry;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.sqlite.OrderStore;

public class ReimportingFlowBuilder
{
    EntryActivity activity;
    DataStoreSetupBuilder setupBuilder;
    DataReimportingFlow dataReimportingFlow;

    public ReimportingFlowBuilder(EntryActivity activity,
                                  FetchAndStoreSifrant fasSifrant,
                                  Runnable onCompleted,
                                  OrderListActivityTransition orderListActivityTransition)
    {
        this.setupBuilder=new DataStoreSetupBuilder(activity, fasSifrant, orderListActivityTransition).setOnCompleted(onCompleted);

        // The raw Consumer cast lets this lambda serve as the flow's listener; an exception from
        // the task is rethrown unchecked.
        Consumer beforeReimporting_Listener = (Consumer<Callable>) (afterReimportPreparations) -> {
            try {
                // Clearing runs before the task, so the connection and import start without the
                // old preferences.
                deleteDataTaxphone(activity);
                afterReimportPreparations.call();
            } catch (Exception e) {throw new RuntimeException(e); }

        };
        this.dataReimportingFlow=new DataReimportingFlow(activity, fasSifrant, orderListActivityTransition).set_BeforeReimporting_Listener(beforeReimporting_Listener);
    }

    private static void alertBeforeClearingSharedPreferences(EntryActivity activity,Callable afterReimportPreparations) {
        AlertDialogBeforeSharedPreferences alertDialogBeforeSharedPreferences = new AlertDialogBeforeSharedPreferences(activity);
        // The dialog helper gets deleteDataBirobox as its clearing action and the task to run
        // afterwards.
        alertDialogBeforeSharedPreferences.alertDialogWarnUser_Before_ClearSharedPreferences(()-> deleteDataBirobox(activity),afterReimportPreparations);
    }

    public void go(String credential)
    {
        // The credential and the setup builder must be set before build, which produces the
        // manager.
        this.setupBuilder.setDataAccessCredential(credential);
        this.dataReimportingFlow.set_DataStoreSetup(this.setupBuilder);
        EntryActivity_DataAccessorAccessManager manager= this.dataReimportingFlow.build();
        // With a stored API key the reimport path runs (clear, then connect); with no key it
        // connects without clearing anything.
        if(!GPersistentApiKey.Get().isEmpty())
        {
            manager.onReimportData(credential);
        }
        else
        {
            manager.connectToDatasource(credential);
        }

    }

    private static void deleteDataTaxphone(EntryActivity activity) {
        deleteAllSharedPrefs(activity, (String s) -> {
            // Matching uses contains on file names, so any file whose name includes one of these
            // pieces is kept.
            return s.contains("ErrorLogs")
                    || s.contains("PREF_FURS_DATA")
                    || s.contains("TABLE_COLOR")
                    || s.contains("TABLE_IDX_TO_TABLE_NAME2")
                    || s.contains("PREF_CURRENT_INVOICE_NUMBER")
                    || s.contains("CERTIFICATE_PASSWORD")
                    || s.contains("persistInvoiceFooterContent")
                    || s.contains("persistInvoiceHeaderContent")
                    || s.contains("INTEGRACIJA_ELLYPOS")
                    || s.contains("ELLYPOS_URL")
                    || s.contains("ECR_ID")
                    || s.contains("ECR_SECRET")
                    || s.contains("TERMINAL_ID")
                    || s.contains("TIMEOUT")
                    || s.contains("AppPrefs");
        });
    }

    private static void deleteDataBirobox(EntryActivity activity) {
        deleteAllSharedPrefs(activity, (String s) -> {
            // This list keeps fewer files than deleteDataTaxphone, so the invoice footer and
            // header, ELLYPOS, ECR, TERMINAL_ID and TIMEOUT files are cleared here too.
            return s.contains("ErrorLogs")
                    || s.contains("PREF_FURS_DATA")
                    || s.contains("TABLE_COLOR")
                    || s.contains("TABLE_IDX_TO_TABLE_NAME2")
                    || s.contains("PREF_CURRENT_INVOICE_NUMBER")
                    || s.contains("CERTIFICATE_PASSWORD")
                    || s.contains("AppPrefs");
        });

        OrderStore orderStore = OrderStore.Factory.getStore(activity.getApplicationContext());
        orderStore.deleteAllOrders();
    }


    private static void deleteAllSharedPrefs(EntryActivity activity, Function<String,Boolean> doNotDelete) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        try {
            // Lists the app's shared_prefs folder, which sits beside the files directory; each
            // entry is a preference file name ending in .xml.
            File sharedPreferenceFile = new File(activity.getApplicationContext().getFilesDir().getParent() + "/shared_prefs/");
            String[] listFiles = sharedPreferenceFile.list();
            if (listFiles != null) {
                for (String fileName : listFiles) {
                    if(doNotDelete.apply(fileName)) continue;
                    // Removing ".xml" gives the name getSharedPreferences expects; clear followed
                    // by commit empties the file synchronously but does not delete it.
                    fileName = fileName.replace(".xml", "");
                    sharedPref = activity.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    editor = sharedPref.edit();
                    editor.clear().commit();
                }
            }
        }catch (Exception e){
            // A failure stops the loop and is only logged; files already cleared stay cleared.
            e.printStackTrace();
        }
    }
}
