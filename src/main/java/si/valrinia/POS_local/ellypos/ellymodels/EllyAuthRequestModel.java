/*
 * Holds only the secret, which is written through its setter and never read back here.
 */
package si.valrinia.POS_local.ellypos.ellymodels;

public class EllyAuthRequestModel
{
    private String secret;

    public void setSecret(String secret)
    {
        this.secret = secret;
    }
}
