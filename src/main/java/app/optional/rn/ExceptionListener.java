/*
 * Callback handed one Exception per onException call.
 */
package app.optional.rn;

public interface ExceptionListener {
    void onException(Exception e);
}
