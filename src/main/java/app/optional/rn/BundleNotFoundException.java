/*
 * Checked exception with the fixed message "bundle not found" and no cause.
 */
package app.optional.rn;

public class BundleNotFoundException extends Exception {
    public BundleNotFoundException() {
        super("bundle not found");
    }
}
