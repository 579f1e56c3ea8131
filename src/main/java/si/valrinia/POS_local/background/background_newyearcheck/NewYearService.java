/*
 * Runs the archive check on the main looper, once as soon as the service is started and again a
 * minute after each check finishes. The hasTransitioned flag in AppPrefs limits the prompt to one
 * start of NewYearActivity. The flag is set before the activity starts and cleared whenever the
 * service is created.
 */
package si.valrinia.POS_local.background.background_newyearcheck;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import si.valrinia.POS_local.data.sqlite.OrderStore;

/**
 * Checks now and every minute whether last year still needs archiving, and opens NewYearActivity
 * once when it does.
 */
public class NewYearService extends Service {
    private static final long INTERVAL_MS = 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every check, so the loop lasts until onDestroy removes it.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkArchive();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A process that died while NewYearActivity was open must be able to prompt again.
        getSharedPreferences("AppPrefs", MODE_PRIVATE).edit().putBoolean("hasTransitioned", false).apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the callback first keeps repeated start commands from running two loops side by
        // side.
        handler.removeCallbacks(check);
        handler.post(check);
        return START_STICKY;
    }

    private void checkArchive() {
        NewYearArchiveChecker checker = new NewYearArchiveChecker(this);
        // With no archived year recorded and no orders at all, the checker is initialised for an
        // empty database before the prompt check.
        if (checker.getLastArchivedYear() == 0 && OrderStore.Factory.getStore(this).getAllOrders().isEmpty())
            checker.initializeForEmptyDatabase();
        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        if (checker.shouldPromptForArchive(false) && !prefs.getBoolean("hasTransitioned", false)) {
            prefs.edit().putBoolean("hasTransitioned", true).apply();
            // NEW_TASK is needed to start an activity from a service context.
            startActivity(new Intent(this, NewYearActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
