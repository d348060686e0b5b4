/*
 * Supplies the React bridge with two native modules, RNUtilModule and RouteModule, each built on
 * the given context. Every createNativeModules call returns a new list holding new module
 * instances.
 */
package app.optional.rn;

import com.bytedance.react.framework.modules.RouteModule;
import com.bytedance.ttgame.module.rn.RNUtilModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: SDK 与页面跳转模块：AndroidUtil, RouteModule
 */
public class BridgeReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNUtilModule(reactContext));
        modules.add(new RouteModule(reactContext));
        return modules;
    }
}
