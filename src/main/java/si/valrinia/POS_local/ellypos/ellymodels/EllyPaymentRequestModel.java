/*
 * Holds the fields of one payment request to Elly POS. Each field is filled through its own
 * setter, and the class offers no getters, so the values can be read back only through the fields
 * themselves.
 */
package si.valrinia.POS_local.ellypos.ellymodels;

import java.util.Date;
import java.util.List;

public class EllyPaymentRequestModel
{
    private String ecrTransactionId;
    private String terminalId;
    private String referenceNo;
    private String currency;
    /**
     * The amount is kept as text, so its format is exactly what the caller passes in; nothing here
     * checks or converts it.
     */
    private String amount;
    private Date mustAcceptBy;
    /**
     * The list is held as the caller passed it, with no defensive copy, so later changes to that
     * list show up here.
     */
    private List<Object> items;

    public void setEcrTransactionId(String ecrTransactionId)
    {
        this.ecrTransactionId = ecrTransactionId;
    }

    public void setTerminalId(String terminalId)
    {
        this.terminalId = terminalId;
    }

    public void setReferenceNo(String referenceNo)
    {
        this.referenceNo = referenceNo;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setMustAcceptBy(Date mustAcceptBy)
    {
        this.mustAcceptBy = mustAcceptBy;
    }

    public void setItems(List<Object> items)
    {
        this.items = items;
    }
}
