/*
 * Stores each status field exactly as its setter receives it, and reads a few of them back in
 * toString to build the status line shown in the payment dialog. Currency, terminal, card brand
 * and failure reason have no getters, so toString is the only place where these four are read
 * back.
 */
package si.valrinia.POS_local.ellypos;

public class EllyPaymentStatusModelImpl implements EllyPaymentStatusModel
{
    private String paymentIdentifier;
    private String terminalIdentifier;
    private String referenceNumber;
    private String transactionIdentifier;
    private String currencyCode;
    private String status;
    private String failureReason;
    private String mustAcceptBy;
    private String paymentProvider;
    private String cardBrand;
    private String slipOriginalTextNarrow;
    private String slipOriginalTextWide;
    private String slipCopyTextNarrow;
    private String slipCopyTextWide;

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
    public void setTerminalIdentifier(String terminalIdentifier)
    {
        this.terminalIdentifier = terminalIdentifier;
    }

    @Override
    public void setReferenceNumber(String referenceNumber)
    {
        this.referenceNumber = referenceNumber;
    }

    @Override
    public void setTransactionIdentifier(String transactionIdentifier)
    {
        this.transactionIdentifier = transactionIdentifier;
    }

    @Override
    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    @Override
    public String getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(String status)
    {
        this.status = status;
    }

    @Override
    public void setFailureReason(String failureReason)
    {
        this.failureReason = failureReason;
    }

    @Override
    public void setMustAcceptBy(String mustAcceptBy)
    {
        this.mustAcceptBy = mustAcceptBy;
    }

    @Override
    public void setPaymentProvider(String paymentProvider)
    {
        this.paymentProvider = paymentProvider;
    }

    @Override
    public void setCardBrand(String cardBrand)
    {
        this.cardBrand = cardBrand;
    }

    @Override
    public void setSlipOriginalTextNarrow(String slipOriginalTextNarrow)
    {
        this.slipOriginalTextNarrow = slipOriginalTextNarrow;
    }

    @Override
    public void setSlipOriginalTextWide(String slipOriginalTextWide)
    {
        this.slipOriginalTextWide = slipOriginalTextWide;
    }

    @Override
    public String getSlipCopyTextNarrow()
    {
        return slipCopyTextNarrow;
    }

    @Override
    public void setSlipCopyTextNarrow(String slipCopyTextNarrow)
    {
        this.slipCopyTextNarrow = slipCopyTextNarrow;
    }

    @Override
    public void setSlipCopyTextWide(String slipCopyTextWide)
    {
        this.slipCopyTextWide = slipCopyTextWide;
    }

    /**
     * Shown in the payment dialog's status line
     */
    @Override
    public String toString()
    {
        // Status, currency and terminal are always joined, so a field that was never set prints as
        // the word null. An empty object gives "Status: null (null, terminal null)".
        String text = "Status: " + status + " (" + currencyCode + ", terminal " + terminalIdentifier + ")";
        // Card brand and failure reason each get their own line only when they are non-null and
        // non-empty. With cardBrand set and failureReason empty, the result has two lines, and the
        // second starts with "Kartica:".
        if (cardBrand != null && !cardBrand.isEmpty())
            text += "\nKartica: " + cardBrand;
        if (failureReason != null && !failureReason.isEmpty())
            text += "\nRazlog: " + failureReason;
        return text;
    }
}
