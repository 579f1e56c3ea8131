/*
 * A finishing step in an IFinishingOperation chain. Execute validates its arguments, keeps the
 * data map and opens the payment dialog. Pressing OK builds an EllyPaymentFlow from the stored
 * settings and hands it, with the dialog, to a mediator that starts the payment and polls it. On
 * success, the narrow slip copy is put into the map under "ellyslip", the dialog closes, and the
 * next operation runs with that map and a null order. After a failure, the next OK press shows a
 * warning and closes the dialog instead of paying again.
 */
package si.valrinia.POS_local.ellypos.android.dialog;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.ellypos.EllyConfigModel;
import si.valrinia.POS_local.ellypos.EllyConfigModelImpl;
import si.valrinia.POS_local.ellypos.EllyPaymentStatusModel;
import si.valrinia.POS_local.ellypos.android.EllyPaySettings;
import si.valrinia.POS_local.ellypos.android.EllyPaymentFlow;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.order_finishing.FinishingOperationBase;
import si.valrinia.POS_local.order_finishing.IFinishingOperation;

public class EllyPos extends FinishingOperationBase implements IFinishingOperation {

    /**
     * Receives the data map once the payment succeeds.
     */
    private IFinishingOperation next;
    private Activity activity;

    EllyPosDialogRenderer dialog;

    Elly_Transaction_Dialog_Mediator mediator;


    double amount;
    /**
     * Set by the failure callback. Once true, OK no longer starts a payment.
     */
    boolean paymentFinished = false;
    private HashMap<String, String> data;

    public EllyPos(Activity activity, double amount, IFinishingOperation next)
    {
        super(activity,next);
        this.activity = activity;
        this.next = next;
        this.amount = amount;
    }

    /**
     * data must be non-null and ovm must be null. This method only opens the dialog; the payment
     * itself starts from the OK button.
     */
    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception
    {
        if(data == null)
            throw new IllegalArgumentException("the data argument cannot be null");
        if(ovm != null)
            throw new IllegalArgumentException("Order must be null. It is assumed that it will be created down the IFinishingOperation chain.");

        this.data = data;

        dialog = new EllyPosDialogRenderer();
        dialog.openEllyPosDialog(activity, this::onOkClick_StartPayment, amount);

    }

    /**
     * Runs on the UI thread from the OK button. OK is disabled first so a second click cannot
     * start a parallel payment, and the mediator enables it again when the payment ends.
     */
    private void onOkClick_StartPayment(double totalPriceWithTax)
    {
        if(!paymentFinished)
        {
            dialog.progressBar.setVisibility(ProgressBar.VISIBLE);
            dialog.statusTextView.setVisibility(TextView.VISIBLE);
            dialog.getPositiveButton().setEnabled(false);

            String formattedPrice = String.format("%.2f", totalPriceWithTax);

            EllyPaymentFlow ellyPaymentFlow = BuildEllyTransactionFlow(formattedPrice);
            mediator = new Elly_Transaction_Dialog_Mediator(activity, dialog, ellyPaymentFlow,
                    (payment) -> onSuccess(payment),  (payment) -> onNotSuccess(payment));
            // start makes the service calls of startPayment on this UI thread, and only the later
            // status polling runs on a separate thread.
            mediator.start(totalPriceWithTax);
        }
        else
        {
            Utility.showWarningDialog(activity, "Plačilo ni bilo uspešno. Prosimo ponovite izstavitev računa.");
            dialog.dismiss();
        }

    }

    /**
     * Called on the UI thread by the mediator, and only while the dialog is still showing. The
     * slip text is added before next runs so the next step finds it in the map.
     */
    private void onSuccess(EllyPaymentStatusModel payment)
    {
        String slipCopy = payment.getSlipCopyTextNarrow();
        data.put("ellyslip", slipCopy);
        dialog.dismiss();
        try {
            next.Execute(data, null);
        } catch (Exception e) {
            // Errors from later steps in the chain are shown in a dialog and not rethrown.
            Utility.showErrorDialog(activity, "Prišlo je do napake pri izstavitvi računa", e);
        }
    }

    /**
     * Only records the failure. The dialog stays open, and the next OK click shows the warning and
     * dismisses it.
     */
    private void onNotSuccess(EllyPaymentStatusModel payment)
    {
        paymentFinished = true;

    }


    /**
     * Reads the keys that EllyPaySettings stores. Its Timeout field takes digits only, so TIMEOUT
     * parses as an integer; validateEllySettings checks that it is non-blank.
     */
    private EllyPaymentFlow BuildEllyTransactionFlow(String totalPriceWithTax)
    {
        // BuildEllyArguments
        EllyConfigModel ellyConfigModel = new EllyConfigModelImpl();
        ellyConfigModel.setBaseUrl(GPersistentString.Get(EllyPaySettings.ELLYPOS_URL));
        ellyConfigModel.setTerminalIdentifier(GPersistentString.Get(EllyPaySettings.TERMINAL_ID));
        ellyConfigModel.setEcrIdentifier(GPersistentString.Get(EllyPaySettings.ECR_ID));
        ellyConfigModel.setEcrSecret(GPersistentString.Get(EllyPaySettings.ECR_SECRET));
        ellyConfigModel.setTimeoutSeconds(Integer.parseInt(GPersistentString.Get(EllyPaySettings.TIMEOUT)));

        // The error callback writes into the dialog's error text. It is invoked during
        // startPayment, which here runs on the UI thread.
        return new EllyPaymentFlow(ellyConfigModel, (error) -> {
            if (error != null)
                dialog.errorTextView.setText(error);
        });
    }

}
