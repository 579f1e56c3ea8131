package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

/**
 * An Error element of a FURS response (invoice or premise).
 */
public class SFurs_Error {
    private final String errorCode;
    private final String errorMessage;

    public SFurs_Error(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getError_code() {
        return errorCode;
    }

    public String getError_message() {
        return errorMessage;
    }
}
