/*
 * Shows one blocking progress dialog at a time and short error toasts for an Activity. The dialog
 * is held in a static field that every caller shares. Opening a dialog dismisses the previous one,
 * and closing it clears the field. The OnUiThread variants and fakeWait post their work through
 * runOnUiThread, so they can be called from background threads. fakeWait opens the dialog, sleeps
 * on a new thread, and then closes it.
 */
package si.valrinia.POS_local.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class ApplicationStatusDisplayer {

    /**
     * This holds the only dialog that this class tracks. A dialog opened by one caller can be
     * closed by any other caller.
     */
    private static ProgressDialog PROGRESS;

    public static void progressOpenOnUiThread(final Activity activity, String title, String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressOpen(activity, title, message);
            }
        });
    }

    public static ProgressDialog progressOpen(Activity activity, String title, String message) {
        // Closing first means two opens in a row leave a single visible dialog rather than two
        // stacked ones.
        progressClose();
        PROGRESS = new ProgressDialog(activity);
        PROGRESS.setTitle(title);
        PROGRESS.setMessage(message);
        // A non-cancelable dialog ignores the back button, so only progressClose removes it.
        PROGRESS.setCancelable(false);
        PROGRESS.setIndeterminate(true);
        PROGRESS.show();
        return PROGRESS;
    }

    public static ProgressDialog prosimoPocakajte(Activity activity, String message) {
        return progressOpen(activity, "Prosimo počakajte...", message);
    }

    /**
     * The dialog is shown with an empty title for about waitms milliseconds. For example, 1500
     * keeps it up for roughly 1.5 s. It closes even if the sleep throws.
     */
    public static void fakeWait(final Activity activity, String message, final int waitms) {
        progressOpenOnUiThread(activity, "", message);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(waitms);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // progressCloseOnUiThread posts one more runnable, so the close runs a
                            // step after this one.
                            progressCloseOnUiThread(activity);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressCloseOnUiThread(activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The callback runs on the UI thread before the dialog is dismissed. A null callback just
     * skips that step.
     */
    public static void fakeWait(Activity activity, String message, final int waitms, final Callback callback) {
        progressOpenOnUiThread(activity, "", message);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(waitms);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (callback != null)
                                callback.onFinish();
                            progressCloseOnUiThread(activity);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (callback != null)
                                callback.onFinish();
                            progressCloseOnUiThread(activity);
                        }
                    });
                }
            }
        }).start();
    }


    public static void progressCloseOnUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressClose();
            }
        });
    }

    /**
     * Does nothing when no dialog is open, so repeated closes are harmless.
     */
    public static void progressClose() {
        if (PROGRESS != null) {
            PROGRESS.dismiss();
            PROGRESS = null;
        }
    }

    /**
     * Posted to the UI thread so that background work can report errors as a long toast.
     */
    public static void displayError(final Activity activity, final String error) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        });
    }


    public interface Callback {
        void onFinish();
    }
}
