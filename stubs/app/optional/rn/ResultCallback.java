// Stand-in for the Douyin open SDK's intent handler callback (Douyin sign-in).
package app.optional.rn;

import android.content.Intent;

public interface ResultCallback {

    void onResult(BaseResult result);

    void onResponse(Response response);

    void onIntentError(Intent intent);
}
