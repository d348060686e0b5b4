// Stand-in for the game SDK's Retrofit: turns an interface annotated with com.bytedance.retrofit2.http
// into Calls that send real HTTP requests relative to a base URL.
package com.bytedance.retrofit2;

import java.lang.reflect.Proxy;

public class Retrofit {
    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public <T> T create(Class<T> api) {
        if (!api.isInterface()) {
            throw new IllegalArgumentException(api.getName() + " is not an interface");
        }
        Object proxy = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return api.getName() + "@" + baseUrl;
                }
            }
            if (method.getReturnType() != Call.class) {
                throw new IllegalStateException(method + " does not return a Call");
            }
            return new HttpCall<>(baseUrl, method, args == null ? new Object[0] : args.clone());
        });
        return api.cast(proxy);
    }
}
