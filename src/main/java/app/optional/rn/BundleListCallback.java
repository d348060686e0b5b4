/*
 * Receives a list of bundle names on success, or a failure message.
 */
package app.optional.rn;

import java.util.List;

public interface BundleListCallback {
    void onSuccess(List<String> list);

    void onFailure(String message);
}
