/*
 * Getters and setters for the gateway base URL, the terminal and ECR identifiers, the ECR secret
 * and a timeout in seconds.
 */
package si.valrinia.POS_local.ellypos;

/**
 * Connection settings of the Elly POS gateway
 */
public interface EllyConfigModel
{
    String getBaseUrl();

    void setBaseUrl(String baseUrl);

    String getTerminalIdentifier();

    void setTerminalIdentifier(String terminalIdentifier);

    String getEcrIdentifier();

    void setEcrIdentifier(String ecrIdentifier);

    String getEcrSecret();

    void setEcrSecret(String ecrSecret);

    int getTimeoutSeconds();

    void setTimeoutSeconds(int timeoutSeconds);
}
