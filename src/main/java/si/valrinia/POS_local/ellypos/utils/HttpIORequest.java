/*
 * Describes one outgoing HTTP call: target URL, body, how the reply should be read (as a string,
 * as bytes or as deserialized JSON), an auth scheme and token, and headers that may repeat.
 */
package si.valrinia.POS_local.ellypos.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpIORequest {

    private String url;
    private String body;
    /**
     * The three read flags are independent booleans; nothing here stops a caller from setting more
     * than one, or none.
     */
    private boolean readAsString;
    private boolean readAsByteArray;
    private boolean jsonDeserialize;
    private String authScheme;
    private String authToken;
    private Map<String, List<String>> headers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isReadAsString() {
        return readAsString;
    }

    public void setReadAsString(boolean readAsString) {
        this.readAsString = readAsString;
    }

    public boolean isReadAsByteArray() {
        return readAsByteArray;
    }

    public void setReadAsByteArray(boolean readAsByteArray) {
        this.readAsByteArray = readAsByteArray;
    }

    public boolean isJsonDeserialize() {
        return jsonDeserialize;
    }

    public void setJsonDeserialize(boolean jsonDeserialize) {
        this.jsonDeserialize = jsonDeserialize;
    }

    public String getAuthScheme() {
        return authScheme;
    }

    public void setAuthScheme(String authScheme) {
        this.authScheme = authScheme;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Creates the header map lazily on the first call and appends under the name. Adding "Accept"
     * twice keeps both values in insertion order, instead of replacing the first.
     */
    public void addHeader(String name, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /**
     * Returns null until addHeader has run once. The map returned is the live one, so changes made
     * through it alter this request.
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
