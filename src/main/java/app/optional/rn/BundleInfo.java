package app.optional.rn;

import android.support.annotation.Keep;

/**
 * desc: bundle.json 中的包信息
 */
@Keep
public class BundleInfo {
    public String version;
}
