/*
 * Reports a result string on success or a code string on failure.
 */
package app.optional.rn;

public interface OpenCallback {
    void onSuccess(String result);

    void onFail(String code);
}
