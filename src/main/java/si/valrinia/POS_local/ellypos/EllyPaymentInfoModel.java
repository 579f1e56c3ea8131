/*
 * Getters and setters for the identifiers, currency code, amount and timeout of a payment request.
 * The amount is a String, so its format is left to the caller.
 */
package si.valrinia.POS_local.ellypos;

/**
 * A payment to start on the terminal
 */
public interface EllyPaymentInfoModel
{
    String getPaymentIdentifier();

    void setPaymentIdentifier(String paymentIdentifier);

    String getReferenceNumber();

    void setReferenceNumber(String referenceNumber);

    String getTerminalIdentifier();

    void setTerminalIdentifier(String terminalIdentifier);

    String getCurrencyCode();

    void setCurrencyCode(String currencyCode);

    String getAmount();

    void setAmount(String amount);

    int getTimeoutSeconds();

    void setTimeoutSeconds(int timeoutSeconds);
}
