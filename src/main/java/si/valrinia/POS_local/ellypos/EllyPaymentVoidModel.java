/*
 * Getters and setters for the identifier of a new void, the identifier of the payment it reverses,
 * and a timeout in seconds.
 */
package si.valrinia.POS_local.ellypos;

/**
 * A void (storno) of an earlier payment
 */
public interface EllyPaymentVoidModel
{
    String getPaymentIdentifier();

    void setPaymentIdentifier(String paymentIdentifier);

    String getPaymentIdentifierOriginal();

    void setPaymentIdentifierOriginal(String paymentIdentifierOriginal);

    int getTimeoutSeconds();

    void setTimeoutSeconds(int timeoutSeconds);
}
