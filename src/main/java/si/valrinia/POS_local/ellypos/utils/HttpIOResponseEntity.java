/*
 * Adds a typed content object to a response, the form a body takes when the request asks for JSON
 * deserialization.
 */
package si.valrinia.POS_local.ellypos.utils;

public class HttpIOResponseEntity<T> extends HttpIOResponse {

    private T contentEntity;

    public T getContentEntity() {
        return contentEntity;
    }

    public void setContentEntity(T contentEntity) {
        this.contentEntity = contentEntity;
    }
}
