/*
 * Checked exception carrying a caller-supplied message and no cause.
 */
package app.optional.rn;

public class RnParamException extends Exception {
    public RnParamException(String message) {
        super(message);
    }
}
