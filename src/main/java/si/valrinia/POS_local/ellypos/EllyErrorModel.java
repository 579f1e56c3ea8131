package si.valrinia.POS_local.ellypos;

/**
 * The last error of an Elly POS call
 */
public interface EllyErrorModel
{
    int getErrorCode();

    void setErrorCode(int errorCode);

    String getErrorDescription();

    void setErrorDescription(String errorDescription);

    boolean getIsError();

    void setIsError(boolean isError);

    String getErrorHttpContent();

    void setErrorHttpContent(String errorHttpContent);
}
