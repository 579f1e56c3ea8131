/*
 * Checked exception that carries only a message and no cause.
 */
package si.valrinia.POS_local.data;

public class KeyDoesntExistException extends Exception {
    public KeyDoesntExistException(String message) {
        super(message);
    }
}
