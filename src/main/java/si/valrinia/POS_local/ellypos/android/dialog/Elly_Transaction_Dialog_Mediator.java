/*
 * Starts a payment through EllyPaymentFlow, then polls its state on a background thread about once
 * a second, showing each status in the dialog. Polling ends on success, failure, timeout or
 * Cancel. isPolling is shared between the polling thread, the UI-thread callbacks and the dialog's
 * cancel listener, so it is volatile. The entered flags let each of the success and failure paths
 * run at most once per mediator, and every view update is posted to the activity's UI thread.
 */
package si.valrinia.POS_local.ellypos.android.dialog;

import android.app.Activity;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import si.valrinia.POS_local.ellypos.EllyPaymentStatusModel;
import si.valrinia.POS_local.ellypos.android.EllyPaymentFlow;

public class Elly_Transaction_Dialog_Mediator
{

    private volatile boolean isPolling;
    /**
     * Each status query follows a one-second sleep, so with the 60-second TIMEOUT at most about 60
     * queries run before the timeout.
     */
    private static final int POLLING_INTERVAL = 1000; // 1 second
    private static final int TIMEOUT = 60000; // 60 seconds

    /**
     * These guards are written by the polling thread.
     */
    boolean entered = false;
    boolean enteredFailure = false;
    Activity activity;
    EllyPosDialogRenderer dialog;

    EllyPaymentFlow flow;
    Consumer<EllyPaymentStatusModel> onSuccess;
    Consumer<EllyPaymentStatusModel> onNotSuccess;

    public Elly_Transaction_Dialog_Mediator(Activity activity, EllyPosDialogRenderer dialog, EllyPaymentFlow flow, Consumer<EllyPaymentStatusModel> onSuccess, Consumer<EllyPaymentStatusModel> onNotSuccess)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.flow = flow;
        this.onSuccess = onSuccess;
        this.onNotSuccess = onNotSuccess;
        // Cancel closes the dialog and stops polling.
        dialog.dialog.setOnCancelListener(d -> isPolling = false);
    }

    /**
     * If the start fails, the exception message is shown, OK is enabled again and polling never
     * begins.
     */
    public void start(double totalPriceWithTax)
    {
        try
        {
            flow.startPayment(totalPriceWithTax);
        }
        catch(Exception e)
        {
            runOnUiThread(() -> {
                dialog.errorTextView.setText(e.getMessage());
                dialog.progressBar.setVisibility(ProgressBar.GONE);
                dialog.getPositiveButton().setEnabled(true);
            });
            return;
        }
        // Polling begins only when startPayment returned without throwing.
        startPolling();
    }
    private void startPolling() {
        isPolling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                // The loop ends when pollOnce returns true or a callback or Cancel clears isPolling.
                // Exceptions from a poll are caught, and polling continues until the timeout.
                while (isPolling) {
                    try
                    {
                        if (pollOnce(startTime)) break;
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();

                    }catch(Exception e)
                    {
                    }
                }
            }
        }).start();
    }

    private boolean pollOnce(long startTime) throws InterruptedException, IOException, ExecutionException {
        // Elapsed time counts from the start of polling. The check comes before the sleep, so the
        // timeout fires on the first iteration after 60 seconds have passed.
        if (System.currentTimeMillis() - startTime > TIMEOUT)
        {
            onTimeout();
            // Returning true ends the loop right away, without waiting for onTimeout's posted
            // update of isPolling.
            return true; // break
        }

        Thread.sleep(POLLING_INTERVAL);

        EllyPaymentStatusModel status = flow.checkState();
        onNewStatus(status);

        String sstatus = status.getStatus();

        // The comparison ignores case, so "SUCCESS" and "success" both count as success.
        // "accepted" means the payment is still in progress and polling continues, and any other
        // value, such as "FAILURE", ends it as a failure.
        if(sstatus.toLowerCase().equals("success")) onSuccess(status);
        else if(sstatus.toLowerCase().equals("accepted")) {}
        else onFailure(status);

        return false;
    }

    /**
     * A null status is shown as "status: null".
     */
    void onNewStatus(EllyPaymentStatusModel status)
    {
        runOnUiThread(() -> {

            if (status != null)
                dialog.statusTextView.setText(status.toString());
            else
                dialog.statusTextView.setText("status: null");
        });
    }

    void onTimeout()
    {
        runOnUiThread(() -> {
            dialog.statusTextView.setText("Payment process timed out");
            dialog.progressBar.setVisibility(ProgressBar.GONE);
            dialog.getPositiveButton().setEnabled(true);
            isPolling = false;
        });
    }

    /**
     * The flag and isPolling are set on the polling thread before the UI post, so the loop stops
     * at its next check and a repeated success status cannot call onSuccess again.
     */
    void onSuccess(EllyPaymentStatusModel status)
    {
        if(entered) return;
        entered = true;
        isPolling = false;
        runOnUiThread(() -> {
            dialog.progressBar.setVisibility(ProgressBar.GONE);
            // A payment that ends after Cancel closed the dialog does not continue the chain.
            if (dialog.dialog.isShowing())
                onSuccess.accept(status);
            dialog.getPositiveButton().setEnabled(true);

        });
    }

    void onFailure(EllyPaymentStatusModel status)
    {
        if(enteredFailure) return;
        enteredFailure = true;
        isPolling = false;
        runOnUiThread(() -> {
            dialog.progressBar.setVisibility(ProgressBar.GONE);
            // Unlike the success path, the failure callback runs whether or not the dialog is
            // still showing.
            onNotSuccess.accept(status);
            dialog.getPositiveButton().setEnabled(true);
        });
    }

    /**
     * Activity.runOnUiThread runs the action at once when called on the UI thread and posts it
     * otherwise, so this serves both the UI-thread catch in start and the polling thread.
     */
    void runOnUiThread(Runnable runnable)
    {
        activity.runOnUiThread(runnable);
    }



}
