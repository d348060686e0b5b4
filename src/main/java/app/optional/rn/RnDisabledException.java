/*
 * Checked exception with the fixed message "react native is disabled".
 */
package app.optional.rn;

public class RnDisabledException extends Exception {
    public RnDisabledException() {
        super("react native is disabled");
    }
}
