/*
 * Stores the error code, description, flag and HTTP body passed to its setters. Only the HTTP body
 * has a getter, so the other three can be written but not read back through the EllyErrorModel
 * interface.
 */
package si.valrinia.POS_local.ellypos;

public class EllyErrorModelImpl implements EllyErrorModel
{
    private int errorCode;
    private String errorDescription;
    private boolean isError;
    private String errorHttpContent;

    @Override
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }

    @Override
    public void setIsError(boolean isError)
    {
        this.isError = isError;
    }

    @Override
    public String getErrorHttpContent()
    {
        return errorHttpContent;
    }

    @Override
    public void setErrorHttpContent(String errorHttpContent)
    {
        this.errorHttpContent = errorHttpContent;
    }
}
