/*
 * Runs the yearly archive of orders and then shows the archived list through the inherited
 * ArhivBaseActivity screen. After the user accepts a non-cancelable notice, unfiscalized invoices
 * are checked first. Only on success does a three-second wait lead into archiveDatabase, which
 * backs up, clears and resets the order data and records the year in the "AppPrefs" file that
 * NewYearArchiveChecker reads. Back is disabled, so the screen closes only through cancel, an
 * error dialog or the return button, which restarts EntryActivity in a fresh task. Destroying the
 * activity clears hasTransitioned and stops NewYearService.
 */
package si.valrinia.POS_local.background.background_newyearcheck;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationEvent;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationEventConsumer;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationService;
import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.persistent.GPersistentInvoiceNumber;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.entry.EntryActivity;

/**
 * The base class's setup runs only after archiving succeeds, so until then the screen shows
 * nothing but dialogs.
 */
public class NewYearActivity extends ArhivBaseActivity{
    NewYearArchiveChecker archiveChecker;
    /**
     * The same "AppPrefs" file in which NewYearArchiveChecker keeps the last archived year.
     */
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        archiveChecker = new NewYearArchiveChecker(this);

        // Continuing leads to the fiscalization check, while cancelling closes the screen with the
        // year still unmarked, so the checker still reports the archive as due.
        new AlertDialog.Builder(this)
                .setTitle("OBVESTILO")
                .setMessage("Novo leto je pred vami. Potrebno je arhivirati lanske račune in dobavnice. S pritiskom na gumb OK se bodo dokumenti arhivirali in štetje računov se bo ponastavilo na številko 1.")
                .setPositiveButton("NADALJUJ", (dialog, which) -> {
                    dialog.dismiss();
                    checkUnfiscalizedInvoices();
                })
                .setNegativeButton("PREKLIČI", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(false)
                .create()
                .show();

        // A callback that stays enabled but does nothing swallows every back press while this
        // activity is alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Do nothing - disable back button
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This runs on every exit path, including cancel and failure, so the flag is cleared
        // whether or not archiving happened.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasTransitioned", false);
        editor.apply();
        Intent serviceIntent = new Intent(this, NewYearService.class);
        stopService(serviceIntent);
        super.onDestroy();
    }

    private void checkUnfiscalizedInvoices() {
        // Archiving waits on this check: success continues to processDatabase, and failure shows a
        // dialog that closes the screen with nothing archived.
        ApplicationStatusDisplayer.progressOpenOnUiThread(NewYearActivity.this, "", "Checking for unfiscalized invoices...");
        FiscalizationEvent fiscalizationEvent = FiscalizationService.checkAndHandleUnfiscalizedInvoices(this.getApplicationContext());
        new FiscalizationEventConsumer(this, new FiscalizationEventConsumer.FiscalizationEventConsumerListener() {
            @Override
            public void onFiscalizationSuccess() {
                ApplicationStatusDisplayer.progressClose();
                processDatabase();
            }

            @Override
            public void onFiscalizationFail() {
                ApplicationStatusDisplayer.progressClose();
                new AlertDialog.Builder(NewYearActivity.this)
                        .setTitle("NOTE")
                        .setMessage("Please try again later!")
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }).CunsumeEvent(fiscalizationEvent);
    }
    private void processDatabase(){
        // Shows a progress message for 3000 ms and then calls archiveDatabase.
        ApplicationStatusDisplayer.fakeWait(NewYearActivity.this, "Arhiviram, prosim počakajte!", 3000, () -> archiveDatabase());

    }
    private void archiveDatabase(){
        OrderStore orderStore = OrderStore.Factory.getStore(this.getApplicationContext());
        // One less than the current year, e.g. 2025 when archiving in 2026.
        int yearToArchive = archiveChecker.getYearToArchive();
        String yearToArchiveString = "" + yearToArchive;
        // If the backup returns false, none of the steps below run: the user is told and the screen
        // closes. Orders are deleted only after a successful backup. The year is marked last, so the
        // prompt returns if an earlier step throws.
        if(orderStore.backupOrders(yearToArchiveString)){
            orderStore.deleteAllOrders();
            GPersistentInvoiceNumber.Reset();
            archiveChecker.markYearAsArchived(yearToArchive);
            // setup reads yearCode as the previous calendar year, the same year just backed up, so
            // the list shows the newly archived orders, e.g. 2025 orders in 2026.
            setup(R.layout.activity_new_year);
            EdgeToEdge.enable(this);
            // Pads the root view by the system bar sizes so edge-to-edge content is not drawn
            // beneath them.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
            findViewById(R.id.exportBackButton).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){

                    // Drops the store instance whose year code getOvms set to the archive year
                    // before the entry screen opens.
                    OrderStore.Factory.resetInstance();
                    Intent intent = new Intent(NewYearActivity.this, EntryActivity.class);
                    // Clearing the task removes this screen from the back stack, which leads to
                    // its onDestroy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("NAPAKA")
                    .setMessage("Arhiviranje ni uspelo, dokumenti niso bili arhivirani. Poskusite znova kasneje!")
                    .setPositiveButton("OK", (dialog, which) -> finish())
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
