/*
 * Runs backup and restore of the application's data on background threads for one activity, using
 * DataBackup over the shared data accessor. Each operation replaces any open progress indicator
 * with its own message, does the work, then closes the indicator. Failures are reported through an
 * error dialog posted to the UI thread. A successful restore ends with a notice asking for an app
 * restart.
 */
package si.valrinia.POS_local;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.DataBackup;
import si.valrinia.POS_local.error_handling.Utility;

public class DatabaseBackup {

    /**
     * Used for progress indicators, dialogs and UI-thread posting, and also handed to DataBackup.
     */
    Activity activity;

    public DatabaseBackup(Activity activity) {
        this.activity = activity;
    }

    /**
     * onSuccess may be null; when given, it runs on the worker thread, so a caller that touches
     * views must post to the UI thread itself, as MojBirobox does.
     */
    public void backupDatabase(Runnable onSuccess) {
        // Built on the calling thread, so it uses whichever accessor the singleton holds at the
        // moment of the call.
        DataBackup backup = new DataBackup(activity, DataAccessorSingleton.getInstance());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                    ApplicationStatusDisplayer.progressOpenOnUiThread(activity, "Nalagam", "Arhiviram...");
                    backup.Backup();
                    ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } catch (Exception ex) {
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showErrorDialog(activity, "Arhiviranje podakov neuspešno!", ex);
                                }
                            }
                    );
                }
            }
        }).start();
    }

    public void restoreDatabase(String backupName) {

        DataBackup backup = new DataBackup(activity, DataAccessorSingleton.getInstance());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                    ApplicationStatusDisplayer.progressOpenOnUiThread(activity, "Nalagam", "Restavriram arhiv...");
                    backup.Restore(backupName);
                    ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                    // The notice dialog must be created on the UI thread, hence the post from the
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView msg = new TextView(activity);
                            msg.setText("Uspešno restavrirana baza. Prosimo da pred nadaljevanjem uporabe ponovno zaženete aplikacijo.");
                            msg.setPadding(40, 40, 40, 40);
                            // With setCancelable(false) and no buttons, the notice cannot be
                            // dismissed and stays on screen until the app is restarted, matching
                            // the message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                    .setTitle("Opozorilo")
                                    .setView(msg)
                                    .setCancelable(false);

                            builder.create().show();
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showErrorDialog(activity, "Neuspešno restavriranje baze", e);
                                }
                            }
                    );
                }
            }
        }).start();
    }
}
