/*
 * Carries one Elly POS payment result as read-only values: identifiers, status, failure reason,
 * provider and card brand, plus a nested Slip holding two SlipText values, original and copy. No
 * method here assigns a field, so each getter returns whatever was put in place when the object
 * was populated, or null.
 */
package si.valrinia.POS_local.ellypos.ellymodels;

import java.util.Date;

/**
 * A payment as Elly POS returns it, with its slip (original and copy)
 */
public class EllyPaymentResponseModel
{
    private String ecrTransactionId;
    private String terminalId;
    private String referenceNo;
    private String transactionId;
    private String currency;
    private String status;
    /**
     * Only a value that was actually filled in is available here; this class never derives it from
     * status.
     */
    private String failureReason;
    private Date mustAcceptBy;
    private String paymentProvider;
    private String cardBrand;
    /**
     * May be null; reaching the text takes getSlip().getOriginal() or getCopy(), and each of those
     * can also be null.
     */
    private Slip slip;

    public String getEcrTransactionId()
    {
        return ecrTransactionId;
    }

    public String getTerminalId()
    {
        return terminalId;
    }

    public String getReferenceNo()
    {
        return referenceNo;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getStatus()
    {
        return status;
    }

    public String getFailureReason()
    {
        return failureReason;
    }

    public Date getMustAcceptBy()
    {
        return mustAcceptBy;
    }

    public String getPaymentProvider()
    {
        return paymentProvider;
    }

    public String getCardBrand()
    {
        return cardBrand;
    }

    public Slip getSlip()
    {
        return slip;
    }

    /**
     * Pairs the original slip with its copy; both are SlipText values with the same shape.
     */
    public static class Slip
    {
        private SlipText original;
        private SlipText copy;

        public SlipText getOriginal()
        {
            return original;
        }

        public SlipText getCopy()
        {
            return copy;
        }
    }

    /**
     * One slip's text in two renderings, named narrow and wide.
     */
    public static class SlipText
    {
        private String textDataNarrow;
        private String textDataWide;

        public String getTextDataNarrow()
        {
            return textDataNarrow;
        }

        public String getTextDataWide()
        {
            return textDataWide;
        }
    }
}
