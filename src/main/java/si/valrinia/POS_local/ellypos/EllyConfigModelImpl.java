/*
 * Plain holder for the gateway settings, passed wherever an EllyConfigModel is expected, such as
 * EllyServiceInterface.initialize. Each setter stores its argument unchanged and each getter
 * returns it, with no checks.
 */
package si.valrinia.POS_local.ellypos;

public class EllyConfigModelImpl implements EllyConfigModel
{
    private String baseUrl;
    private String terminalIdentifier;
    private String ecrIdentifier;
    private String ecrSecret;
    /**
     * The timeout is 0 until it is set, and the strings are null, so an object that was never
     * configured returns null for each of them.
     */
    private int timeoutSeconds;

    @Override
    public String getBaseUrl()
    {
        return baseUrl;
    }

    @Override
    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getTerminalIdentifier()
    {
        return terminalIdentifier;
    }

    @Override
    public void setTerminalIdentifier(String terminalIdentifier)
    {
        this.terminalIdentifier = terminalIdentifier;
    }

    @Override
    public String getEcrIdentifier()
    {
        return ecrIdentifier;
    }

    @Override
    public void setEcrIdentifier(String ecrIdentifier)
    {
        this.ecrIdentifier = ecrIdentifier;
    }

    @Override
    public String getEcrSecret()
    {
        return ecrSecret;
    }

    @Override
    public void setEcrSecret(String ecrSecret)
    {
        this.ecrSecret = ecrSecret;
    }

    @Override
    public int getTimeoutSeconds()
    {
        return timeoutSeconds;
    }

    @Override
    public void setTimeoutSeconds(int timeoutSeconds)
    {
        this.timeoutSeconds = timeoutSeconds;
    }
}
