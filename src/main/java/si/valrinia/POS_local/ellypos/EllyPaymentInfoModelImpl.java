/*
 * Plain holder for one payment request, passed to EllyServiceInterface.startPayment. Setters store
 * values unchanged and getters return them. It has its own terminal identifier and timeout,
 * separate from those in EllyConfigModel, so each payment sets them itself.
 */
package si.valrinia.POS_local.ellypos;

public class EllyPaymentInfoModelImpl implements EllyPaymentInfoModel
{
    private String paymentIdentifier;
    private String referenceNumber;
    private String terminalIdentifier;
    private String currencyCode;
    /**
     * The amount is kept as text rather than a number, so the decimal separator and precision the
     * caller writes are passed on as they are.
     */
    private String amount;
    /**
     * The timeout is 0 until set, and the string fields stay null until set.
     */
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
    public String getReferenceNumber()
    {
        return referenceNumber;
    }

    @Override
    public void setReferenceNumber(String referenceNumber)
    {
        this.referenceNumber = referenceNumber;
    }

    @Override
    public String getTerminalIdentifier()
    {
        return terminalIdentifier;
    }

    @Override
    public void setTerminalIdentifier(String terminalIdentifier)
    {
        this.terminalIdentifier = terminalIdentifier;
    }

    @Override
    public String getCurrencyCode()
    {
        return currencyCode;
    }

    @Override
    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    @Override
    public String getAmount()
    {
        return amount;
    }

    @Override
    public void setAmount(String amount)
    {
        this.amount = amount;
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
