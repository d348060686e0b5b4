/*
 * Supplies the React bridge with a single MultipeMediaModule built on the given context, in a new
 * list on each createNativeModules call.
 */
package app.optional.rn;

import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 设备能力模块：MultiMediaModule
 */
public class NativeReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new MultipeMediaModule(reactContext));
        return modules;
    }
}
