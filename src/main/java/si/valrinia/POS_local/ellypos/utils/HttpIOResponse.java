/*
 * Holds the outcome of one HTTP call: URL, status code and line, a success flag, headers, the body
 * as a string or bytes, and, if the call failed, an exception flag with its message. The exception
 * itself is rebuilt from that message on demand.
 */
package si.valrinia.POS_local.ellypos.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpIOResponse {

    private String url;
    private int statusCode;
    private String statusLine;
    /**
     * Stored as given; it is not derived from statusCode, so a caller must set both.
     */
    private boolean success;
    /**
     * Always non-null and keeps header names in insertion order. Unlike the request's headers,
     * addHeader here replaces all values for a name.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<>();
    private String contentString;
    private byte[] contentByteArray;
    private boolean exception;
    private String exceptionMessage;

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public void setStatusLine(String statusLine) {
        this.statusLine = statusLine;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Stores the caller's list itself, so a second call with the same name discards the earlier
     * list.
     */
    public void addHeader(String name, List<String> values) {
        headers.put(name, values);
    }

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public void setContentByteArray(byte[] contentByteArray) {
        this.contentByteArray = contentByteArray;
    }

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    /**
     * The client keeps only the message of a failed call; this gives it back as an exception.
     */
    public Throwable getException() {
        // Each call creates a fresh Exception, so its stack trace points at this getter, not at
        // the failed call. It returns null whenever the exception flag is false, even if a message
        // was set.
        return exception ? new Exception(exceptionMessage) : null;
    }

    @Override
    public String toString() {
        // Leaves out headers and body content; the exception message appears only when the flag is
        // set.
        return "HttpIOResponse{url=" + url + ", statusCode=" + statusCode + ", statusLine=" + statusLine
                + ", success=" + success + (exception ? ", exception=" + exceptionMessage : "") + "}";
    }
}
