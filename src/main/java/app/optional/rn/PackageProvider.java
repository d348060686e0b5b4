/*
 * Process-wide holder of one ReactPackage set by the game. It is null until setReactPackage is
 * called, and each later call replaces the previous package.
 */
package app.optional.rn;

import com.facebook.react.ReactPackage;

/**
 * desc: 游戏注册的 RN API，加载器建引擎时加入
 */
public class PackageProvider {
    private static PackageProvider instance;

    private ReactPackage reactPackage;

    public static synchronized PackageProvider getInstance() {
        if (instance == null) {
            instance = new PackageProvider();
        }
        return instance;
    }

    public ReactPackage getReactPackage() {
        return reactPackage;
    }

    public void setReactPackage(ReactPackage reactPackage) {
        this.reactPackage = reactPackage;
    }
}
