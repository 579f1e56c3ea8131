/*
 * Activity for managing stored data entries. It creates the backup helper and the view, then
 * builds a BiroboxDataAccessor on a background thread using the credential from the intent. When
 * the accessor reports it is ready, it becomes the shared singleton, and init loads the entry
 * names and renders the list and buttons. Entries can be deleted by selection or by substring
 * match, each followed by a reload. Restoring a backup first asks for a superuser password.
 */
package si.valrinia.POS_local;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.MySimplePositiveDialog;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.IDataAccessorCaller;
import si.valrinia.POS_local.error_handling.Utility;

public class MojBirobox extends AppCompatActivity implements IDataAccessorCaller {
    /**
     * Entry names from the last search, addressed by the positions the view passes back; replaced
     * on every reload.
     */
    ArrayList<String> data;
    ArrayList<Integer> selectedItemIndices = new ArrayList<Integer>();
    MojBirobox_View activityView;
    DatabaseBackup dbbackup;
    String credential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moj_birobox);
        dbbackup = new DatabaseBackup(this);
        credential = getIntent().getStringExtra("credential");
        activityView = new MojBirobox_View(
                this,
                () -> dbbackup.backupDatabase(() -> runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Utility.showWarningDialog(MojBirobox.this, "Podatki uspešno arhivirani!");
                            }
                        }
                )),
                s -> restoreDatabase(s));

        connectToBirobox();


    }



    void restoreDatabase(String backupName) {
        MySimplePositiveDialog dialog = new MySimplePositiveDialog(this,"Superuser login", 1, new MySimplePositiveDialog.OnPositiveButtonClickListener() {
            @Override
            public void onClick(String input) {
                // The check is an exact string comparison, so the input must be the eight digits
                // with no spaces or separators.
                if (isCurrentDatePlus5Days(input)) {
                    dbbackup.restoreDatabase(backupName);
                } else {
                    Utility.showWarningDialog(MojBirobox.this, "Geslo ni pravilno!");
                }
            }
        });
        dialog.show();


    }

    // The superuser password is the date five days from today, formatted as yyyyMMdd
    public static boolean isCurrentDatePlus5Days(String dateStr) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls over month and year ends, so the expected value moves into the
            // next month or year when needed.
            calendar.add(Calendar.DAY_OF_MONTH, 5);

            String timestamp_fiveDaysInTheFuture = formatter.format(calendar.getTime());
            return timestamp_fiveDaysInTheFuture.equals(dateStr);

        } catch (Exception ex) {
            // Any failure while formatting counts as a wrong password.
            return false;
        }
    }

    /**
     * Runs on a worker thread after the accessor is published; if the search fails, getData shows
     * an error and leaves data as it was.
     */
    void init() {
        getData();
        activityView.getFilesAndRenderListView(data);
        activityView.renderButtons(data);
    }

    /**
     * Deletion and reload run on a worker thread and match against the current data list, so that
     * list must already be loaded.
     */
    public void onDeleteAllButtonPress(String contains) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteAllItemsThatContain(contains);
                getData();
                activityView.getFilesAndRenderListView(data);
            }
        }).start();
    }

    /**
     * Runs on the calling thread. A failed delete shows an error and the loop continues with the
     * remaining indices. The indices stay valid throughout because data is only replaced after the
     * loop.
     */
    public void onDeleteSelectedButtonPress(ArrayList<Integer> selectedItemIndices) {
        for (int i : selectedItemIndices) {
            try {
                DataAccessorSingleton.getInstance().Delete(data.get(i));
            } catch (Exception e) {
                Utility.showErrorDialog(this, "Brisanje ni bilo uspešno!", e);
            }
        }

        getData();
        activityView.getFilesAndRenderListView(data);
    }

    void getData() {

        try {
            data = DataAccessorSingleton.getInstance().Search("", "");
        } catch (Exception e) {
            Utility.showErrorDialog(this, e.getMessage(), e);
        }
    }

    /**
     * The accessor reports back through onDataAccessorInstantiationCompleted, so the constructed
     * object is not kept here.
     */
    private void connectToBirobox(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new BiroboxDataAccessor(credential,MojBirobox.this);
                }catch (Exception excep){
                    ApplicationStatusDisplayer.displayError(MojBirobox.this, "Izvoz neuspesen!" + excep.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onDataAccessorInstantiationCompleted(IDataAccessor dataAccessor) {
        DataAccessorSingleton.setInstance(dataAccessor);
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }).start();
    }

    /**
     * The match is case-sensitive, and an empty string matches every entry.
     */
    public void deleteAllItemsThatContain(String contains) {
        for (int i = 0; i < data.size(); i++) {
            String nameOfFile = data.get(i);
            if (nameOfFile.contains(contains)) {
                try {
                    DataAccessorSingleton.getInstance().Delete(data.get(i));
                } catch (Exception e) {
                    Utility.showErrorDialog(this, "Brisanje ni bilo uspešno!", e);
                }
            }
        }
    }
}
