/*
 * Connection settings for the HTTP client: a base URL, a timeout in milliseconds and three boolean
 * switches.
 */
package si.valrinia.POS_local.ellypos.utils;

public class HttpIOClientOptions {

    private String baseUrl;
    /** milliseconds */
    private int timeout;
    /**
     * These three flags have getters only, so code that uses the setters shown cannot change them
     * from their default of false.
     */
    private boolean useProxyServer;
    private boolean useCookies;
    private boolean useDefaultCredentials;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isUseProxyServer() {
        return useProxyServer;
    }

    public boolean isUseCookies() {
        return useCookies;
    }

    public boolean isUseDefaultCredentials() {
        return useDefaultCredentials;
    }
}
