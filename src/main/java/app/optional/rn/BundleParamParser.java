/*
 * Turns a JSON object string into a Bundle by delegating to RnUtils.toBundle.
 */
package app.optional.rn;

import android.os.Bundle;

/**
 * desc: 页面参数 rctModuleParams（JSON）转为 Bundle
 */
public class BundleParamParser {
    public static Bundle parse(String params) {
        return RnUtils.toBundle(params);
    }
}
