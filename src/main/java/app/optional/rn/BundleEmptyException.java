/*
 * Checked exception with the fixed message "bundle is empty" and no cause.
 */
package app.optional.rn;

public class BundleEmptyException extends Exception {
    public BundleEmptyException() {
        super("bundle is empty");
    }
}
