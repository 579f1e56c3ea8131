/*
 * Runs one terminal transaction against an EllyService. newTransactionFlow creates and initializes
 * the service from the config, authenticates, and cancels an unfinished earlier payment whose ID
 * was persisted. It then starts either a sale or a void, depending on stornoID, and records the
 * identifier used so getPaymentInfo can query its status. A started sale's identifier is persisted
 * under "CURR_ELLY_PAYMENT_ID" for the next newTransactionFlow to check. getPaymentInfo needs
 * newTransactionFlow to have run first, because elly is created only there.
 */
package si.valrinia.POS_local.ellypos.android;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.ellypos.EllyConfigModel;
import si.valrinia.POS_local.ellypos.EllyPaymentInfoModel;
import si.valrinia.POS_local.ellypos.EllyPaymentInfoModelImpl;
import si.valrinia.POS_local.ellypos.EllyPaymentStatusModel;
import si.valrinia.POS_local.ellypos.EllyPaymentVoidModel;
import si.valrinia.POS_local.ellypos.EllyPaymentVoidModelImpl;
import si.valrinia.POS_local.ellypos.EllyService;

public class EllyTransactionFlow
{
    private EllyService elly;
    private EllyPaymentInfoModel ellyPay;
    private EllyPaymentVoidModel ellyVoid;
    private EllyPaymentStatusModel ellyStatus;
    private EllyConfigModel ellyConfig;

    private String cmExternalPaymentID;
    /**
     * An empty value selects the sale path and a non-empty value selects the void path, both in
     * newTransactionFlow and in isEverythingNull.
     */
    private String stornoID = "";
    private boolean externalPaymentStarted = false;
    private String externalPaymentReference = "";
    private String glValuta = "EUR";

    Consumer<String> onError;

    public EllyTransactionFlow(EllyConfigModel ellyConfig, Consumer<String> onError)
    {
        this.ellyConfig = ellyConfig;
        this.onError = onError;
    }
    /**
     * Reports true when the service is missing, or when the model for the current mode is missing:
     * the payment model when stornoID is empty, the void model otherwise.
     */
    public boolean isEverythingNull()
    {
        if(elly == null) return true;
        if(stornoID.isEmpty())
        {
            if(ellyPay == null) return true;
        }
        else
        {
            if(ellyVoid == null) return true;
        }

        return false;
    }

    /**
     * Queries the identifier stored by startPayment or voidPayment.
     */
    public EllyPaymentStatusModel getPaymentInfo() throws IOException, ExecutionException, InterruptedException
    {
        return elly.getPaymentInfo(cmExternalPaymentID);

    }

    /**
     * Order matters: authenticate and the old-payment check both use the service created just
     * before, and a leftover payment is cleared before a new one starts. An exception at any step
     * stops the sequence, so no new payment is sent.
     */
    public void newTransactionFlow(double totalPriceWithTax) throws Exception, ExecutionException, InterruptedException, IOException {
        createEllyService();
        elly.authenticate();
        cancelOldPaymentIfNotSuccess();
        if (stornoID.isEmpty())
            startPayment(totalPriceWithTax);
        else
            voidPayment();


        // The ID is persisted only when the service returned a status, so a failed start leaves
        // the previously stored ID untouched.
        if (ellyStatus != null)
        {
            GPersistentString.Set("CURR_ELLY_PAYMENT_ID",ellyStatus.getPaymentIdentifier());
            externalPaymentStarted = true;
        }
    }

    /**
     * If an ID is stored, this looks up its status. Anything other than exactly "SUCCESS" or
     * "FAILURE" leads to a cancel request, and a refused cancel throws so that no second payment
     * starts. Whenever it returns, it returns true.
     */
    private boolean cancelOldPaymentIfNotSuccess() throws Exception {
        String paymentid = GPersistentString.Get("CURR_ELLY_PAYMENT_ID");
        if (paymentid != null && !paymentid.equals("")) {

            EllyPaymentStatusModel pStatus = elly.getPaymentInfo(paymentid);
            if (!pStatus.getStatus().equals("SUCCESS") && !pStatus.getStatus().equals("FAILURE"))
                // cancel existing trasaction
                if (!elly.cancelPayment(paymentid)) {
                    throw new Exception("Error: there was a previous unfinished payment in elly. Could not cancel existing payment, therefore I am unable to start new one.");
                }
        }
        return true;
    }

    private void createEllyService()
    {
        // A new service is created on each newTransactionFlow call and initialized with the config
        // before any request is made.
        elly = new EllyService();
        elly.initialize(ellyConfig);
    }

    /**
     * stornoID is set as the payment identifier and a freshly generated identifier as the
     * original. The timeout is fixed at 15 seconds instead of the configured value. The stornoID
     * becomes the identifier that getPaymentInfo queries.
     */
    private void voidPayment() throws IOException, ExecutionException, InterruptedException {
        ellyVoid = new EllyPaymentVoidModelImpl();
        ellyVoid.setPaymentIdentifier(stornoID);
        ellyVoid.setPaymentIdentifierOriginal(elly.generateIdentifier());
        ellyVoid.setTimeoutSeconds(15);
        elly.voidPayment(ellyVoid);
        cmExternalPaymentID = ellyVoid.getPaymentIdentifier();
        elly.getPaymentInfo(cmExternalPaymentID);
    }

    /**
     * The generated identifier is copied into cmExternalPaymentID before the request, so later
     * status queries use it. When the service returns no status, the HTTP content of its last
     * error goes to onError.
     */
    private void startPayment(double totalPriceWithTax) throws IOException, ExecutionException, InterruptedException {
        ellyPay = new EllyPaymentInfoModelImpl();
        ellyPay.setPaymentIdentifier(elly.generateIdentifier());
        ellyPay.setReferenceNumber(externalPaymentReference);
        ellyPay.setTerminalIdentifier(ellyConfig.getTerminalIdentifier());
        ellyPay.setCurrencyCode(glValuta);
        ellyPay.setAmount(formatAmount(totalPriceWithTax));
        ellyPay.setTimeoutSeconds(ellyConfig.getTimeoutSeconds());
        cmExternalPaymentID = ellyPay.getPaymentIdentifier();

        ellyStatus = elly.startPayment(ellyPay);
        if (ellyStatus == null)
        {
            onError.accept(elly.getLastError().getErrorHttpContent());
        }
    }

    private String formatAmount(double amount) {
        // String.format uses the default locale, which may write a decimal comma, so commas become
        // dots. For example, 12.5 gives "12,50" and then "12.50", and 3.456 rounds to "3.46".
        return String.format("%.2f",amount).replace(",",".");
    }
}
