/*
 * Preloads React Native bundles into ReactInstanceManager objects, cached by bundle name in a
 * static map so a later screen can take a manager that has already started loading. loadBundle
 * finds the bundle, first in the files directory and then in assets, and builds a manager with a
 * fixed package set plus an optional provided package. It starts the JS context in the background
 * and stores the manager with its props and keepAlive flag. A cached manager leaves the map only
 * through takeManager, which hands it over or destroys it, or through unloadBundle, which destroys
 * it.
 */
package app.optional.rn;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactBundleLoader {

    private static ReactBundleLoader instance;
    // 按模块名缓存预加载的ReactInstanceManager
    private static ConcurrentHashMap<String, BrnRuntimeLoader.ManagerHolder> instances = new ConcurrentHashMap<>();

    public static ReactBundleLoader getInstance(){
        if(instance == null){
            instance = new ReactBundleLoader();
        }
        return instance;
    }

    public boolean loadBundle(String bundleName,Activity activity,boolean keepAlive) {
        // An existing entry is kept as is, so a repeat call with a different keepAlive value does
        // not change the stored flag.
        if (instances.containsKey(bundleName)) {
            //already loaded
            return true;
        }

        String bundlePath = "";
        //检测模块是否存在
        if(!BundlePaths.hasBundle(bundleName)){
            return false;
        }
        // 在files目录下寻找bundle，找到返回true，未找到返回false
        boolean isFileBundle = BrnRuntimeLoader.isBundleInFiles(bundleName);
        boolean isAssetBundle = false;

        if(!isFileBundle){
            boolean inAssets = BrnRuntimeLoader.isBundleInAssets(
                    DevConfig.getInstance().getContext(),
                    bundleName);
            if(inAssets){
                //assets中的bundle
                bundlePath = "react" + File.separator + bundleName + File.separator + bundleName + ".bundle";
                isAssetBundle = true;
            }else{
                return false;
            }
        }else{
            bundlePath = BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + bundleName + File.separator + bundleName + ".bundle";
        }
        //远程bundle，离线jsbundle都未命中
        if (TextUtils.isEmpty(bundlePath)) {
            return false;
        }

        ReactInstanceManagerBuilder builder;
        // Only the bundle source setter differs between the two branches: a file path for file
        // bundles, an asset name for asset bundles. The packages added are the same.
        if(!isAssetBundle){
            builder = ReactInstanceManager.builder()
                    .setApplication( activity.getApplication())
                    .setJSBundleFile(bundlePath)
                    .setJSMainModulePath("index")
                    .addPackage(new BridgeReactPackage())
                    .addPackage(new ExtraReactPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new NativeReactPackage());
            if(PackageProvider.getInstance().getReactPackage() != null){
                builder.addPackage(PackageProvider.getInstance().getReactPackage());
            }
        }else{
            builder = ReactInstanceManager.builder()
                    .setApplication( activity.getApplication())
                    .setBundleAssetName(bundlePath)
                    .setJSMainModulePath("index")
                    .addPackage(new BridgeReactPackage())
                    .addPackage(new ExtraReactPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new NativeReactPackage());
            if(PackageProvider.getInstance().getReactPackage() != null){
                builder.addPackage(PackageProvider.getInstance().getReactPackage());
            }
        }

        Map<String, Object> propsMap = new HashMap<>();
        propsMap.put("moduleName",bundleName);
        propsMap.put("appName", bundleName);
        // The version falls back to "0.0" when reading bundle info throws.
        String version="0.0";
        try{
            version= BundleInfoReader.read(activity,bundleName,isAssetBundle).version;
        }catch (Exception e){
        }
        propsMap.put("moduleVersion",version);
        BundleProps props = new BundleProps(propsMap);

        ReactInstanceManager manager = builder.setUseDeveloperSupport(DevConfig.getInstance().isDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .build();

        // The JS context starts loading off the main thread, so it may still be loading when the
        // manager is taken.
        manager.createReactContextInBackground();
        BrnRuntimeLoader.ManagerHolder holder = new BrnRuntimeLoader.ManagerHolder(manager, props, keepAlive);
        instances.put(bundleName, holder);

        return true;
    }

    /**
     * 移除引擎，并进行销毁引擎
     */
    public static void unloadBundle(String bundleName){
        // remove can still return null if another thread removed the entry after the check, which
        // is why holder is tested.
        if(instances.containsKey(bundleName)){
            BrnRuntimeLoader.ManagerHolder holder = instances.remove(bundleName);

            if(holder!=null){
                ReactInstanceManager manager = holder.manager;
                // The host is destroyed before the manager itself is torn down.
                manager.onHostDestroy();
                manager.destroy();
            }
        }
    }

    public ReactInstanceManager takeManager(String moduleName, boolean keepAlive) {
        // The entry is removed whether or not it is returned, so each cached manager is handed out
        // at most once.
        BrnRuntimeLoader.ManagerHolder holder = instances.remove(moduleName);
        if (holder != null) {
            // If the flags differ, the preloaded manager is destroyed and null is returned, so the
            // caller must build its own.
            if (holder.keepAlive == keepAlive) {
                return holder.manager;
            }
            holder.manager.onHostDestroy();
            holder.manager.destroy();
        }
        return null;
    }

}
