package si.valrinia.POS_local.ellypos;

/**
 * The last error of an Elly POS call
 */
public interface EllyErrorModel
{
    void setErrorCode(int errorCode);

    void setErrorDescription(String errorDescription);

    void setIsError(boolean isError);

    String getErrorHttpContent();

    void setErrorHttpContent(String errorHttpContent);
}
