/*
 * Has setters for every status field, but getters only for the payment identifier, the status and
 * the narrow slip copy. startPayment and getPaymentInfo return this type.
 */
package si.valrinia.POS_local.ellypos;

/**
 * State of a payment as Elly POS reports it
 */
public interface EllyPaymentStatusModel
{
    String getPaymentIdentifier();

    void setPaymentIdentifier(String paymentIdentifier);

    void setTerminalIdentifier(String terminalIdentifier);

    void setReferenceNumber(String referenceNumber);

    void setTransactionIdentifier(String transactionIdentifier);

    void setCurrencyCode(String currencyCode);

    String getStatus();

    void setStatus(String status);

    void setFailureReason(String failureReason);

    void setMustAcceptBy(String mustAcceptBy);

    void setPaymentProvider(String paymentProvider);

    void setCardBrand(String cardBrand);

    void setSlipOriginalTextNarrow(String slipOriginalTextNarrow);

    void setSlipOriginalTextWide(String slipOriginalTextWide);

    String getSlipCopyTextNarrow();

    void setSlipCopyTextNarrow(String slipCopyTextNarrow);

    void setSlipCopyTextWide(String slipCopyTextWide);
}
