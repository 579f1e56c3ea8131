/*
 * Plain holder passed to EllyServiceInterface.voidPayment. Setters store values unchanged and
 * getters return them.
 */
package si.valrinia.POS_local.ellypos;

public class EllyPaymentVoidModelImpl implements EllyPaymentVoidModel
{
    private String paymentIdentifier;
    /**
     * Kept apart from paymentIdentifier, so the void and the payment it refers to each carry their
     * own identifier. Both are null until set.
     */
    private String paymentIdentifierOriginal;
    private int timeoutSeconds;

    @Override
    public String getPaymentIdentifier()
    {
        return paymentIdentifier;
    }

    @Override
    public void setPaymentIdentifier(String paymentIdentifier)
    {
        this.paymentIdentifier = paymentIdentifier;
    }

    @Override
    public String getPaymentIdentifierOriginal()
    {
        return paymentIdentifierOriginal;
    }

    @Override
    public void setPaymentIdentifierOriginal(String paymentIdentifierOriginal)
    {
        this.paymentIdentifierOriginal = paymentIdentifierOriginal;
    }

    @Override
    public int getTimeoutSeconds()
    {
        return timeoutSeconds;
    }

    @Override
    public void setTimeoutSeconds(int timeoutSeconds)
    {
        this.timeoutSeconds = timeoutSeconds;
    }
}
