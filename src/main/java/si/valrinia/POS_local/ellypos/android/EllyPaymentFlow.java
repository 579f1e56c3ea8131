/*
 * Wraps an EllyTransactionFlow built from a config and an error callback. startPayment runs the
 * whole new-transaction sequence, and checkState then reports the current payment status. The
 * expected order is one startPayment followed by repeated checkState calls. checkState yields null
 * instead of querying while the inner flow lacks its service or its payment model.
 */
package si.valrinia.POS_local.ellypos.android;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import si.valrinia.POS_local.ellypos.EllyConfigModel;
import si.valrinia.POS_local.ellypos.EllyPaymentStatusModel;

public class  EllyPaymentFlow
{
    EllyTransactionFlow flow;
    Consumer<EllyPaymentStatusModel> onTransactionSuccess;
    Consumer<EllyPaymentStatusModel> onTransactionFailure;
    private boolean externalPaymentStarted = false;
    private int error = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    public EllyPaymentFlow(EllyConfigModel ellyConfig, Consumer<String> onError)
    {
        // onError goes to the inner flow, which calls it when starting a payment returns no
        // status.
        flow = new EllyTransactionFlow(ellyConfig, onError);
        onTransactionSuccess =  (payment) -> {
            saveTransactionToDatabase(payment);
            error = 0;
        };
        onTransactionFailure =  (payment) -> {
            handler.removeCallbacksAndMessages(null);
        };
    }

    /**
     * Any exception from the inner sequence propagates to the caller, and externalPaymentStarted
     * is set only when the sequence finishes without throwing.
     */
    public void startPayment(double totalPriceWithTax) throws Exception, IOException, ExecutionException, InterruptedException
    {
        flow.newTransactionFlow(totalPriceWithTax);
        externalPaymentStarted = true;
    }

    public EllyPaymentStatusModel checkState() throws IOException, ExecutionException, InterruptedException {

        return existingTransactionFlow();
    }

    private EllyPaymentStatusModel existingTransactionFlow() throws IOException, ExecutionException, InterruptedException {

        // For example, a checkState before startPayment finds no service and returns null without
        // making a request.
        if(flow.isEverythingNull()) return null;
        return flow.getPaymentInfo();
    }

    private void pause(int millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean andersenTest()
    {
        return false;
    }

    private void saveTransactionToDatabase(EllyPaymentStatusModel paymentStatusModel)
    {

    }
}
