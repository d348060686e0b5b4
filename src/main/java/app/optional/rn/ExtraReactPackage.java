/*
 * Supplies the React bridge with AuthApi and DownloadManagerModule, each built on the given
 * context. Every createNativeModules call returns a new list with new module instances.
 */
package app.optional.rn;

import com.bytedance.react.framework.modules.AuthApi;
import com.bytedance.react.framework.modules.DownloadManagerModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 授权与下载模块：AuthApi, DownloadManagerModule
 */
public class ExtraReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AuthApi(reactContext));
        modules.add(new DownloadManagerModule(reactContext));
        return modules;
    }
}
