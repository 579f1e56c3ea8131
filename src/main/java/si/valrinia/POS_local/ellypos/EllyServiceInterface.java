/*
 * Declares the gateway operations. initialize takes an EllyConfigModel, and authenticate is a
 * separate call. A payment is started from an EllyPaymentInfoModel; after that it is queried,
 * resent or cancelled by its identifier string and voided through an EllyPaymentVoidModel.
 * getLastError returns an EllyErrorModel.
 */
package si.valrinia.POS_local.ellypos;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Operations of the Elly POS payment gateway
 */
public interface EllyServiceInterface
{
    boolean initialize(EllyConfigModel config);

    EllyErrorModel getLastError();

    String getLanguageIso2();

    void setLanguageIso2(String languageIso2);

    String generateIdentifier();

    boolean authenticate() throws Exception;

    EllyPaymentStatusModel startPayment(EllyPaymentInfoModel paymentInfo) throws IOException, ExecutionException, InterruptedException;

    EllyPaymentStatusModel getPaymentInfo(String paymentIdentifier) throws IOException, ExecutionException, InterruptedException;

    boolean resendPayment(String paymentIdentifier) throws IOException, ExecutionException, InterruptedException;

    boolean cancelPayment(String paymentIdentifier) throws IOException, ExecutionException, InterruptedException;

    boolean voidPayment(EllyPaymentVoidModel paymentInfo) throws IOException, ExecutionException, InterruptedException;

    /**
     * This is the only network call that does not declare IOException; it declares just
     * ExecutionException and InterruptedException.
     */
    List<EllyTerminalModel> getTerminalList() throws ExecutionException, InterruptedException;
}
