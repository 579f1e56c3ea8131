/*
 * Holds a JWT and its expiry Date behind getters only; it has no setters.
 */
package si.valrinia.POS_local.ellypos.ellymodels;

import java.util.Date;

public class EllyAuthResponseModel
{
    private String jwt;
    private Date expiresOn;

    public String getJwt()
    {
        return jwt;
    }

    public Date getExpiresOn()
    {
        return expiresOn;
    }
}
