/*
 * An auth scheme and token pair with an expiry date.
 */
package si.valrinia.POS_local.ellypos.utils;

import java.util.Date;

public class HttpIOToken {

    private String scheme;
    private String token;
    /**
     * Has a setter but no getter, so this class never reads or checks the expiry; the token and
     * scheme are returned unchanged.
     */
    private Date expiresDate;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }
}
