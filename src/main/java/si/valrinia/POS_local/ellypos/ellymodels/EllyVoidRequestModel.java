/*
 * A void request to Elly POS, naming the earlier transaction by its ECR transaction id plus a
 * deadline. Both values are set through write-only setters.
 */
package si.valrinia.POS_local.ellypos.ellymodels;

import java.util.Date;

public class EllyVoidRequestModel
{
    private String ecrTransactionId;
    private Date mustAcceptBy;

    public void setEcrTransactionId(String ecrTransactionId)
    {
        this.ecrTransactionId = ecrTransactionId;
    }

    public void setMustAcceptBy(Date mustAcceptBy)
    {
        this.mustAcceptBy = mustAcceptBy;
    }
}
