// Stand-in for the game SDK's ServiceManager: finds a service's implementation through
// java.util.ServiceLoader (META-INF/services) and keeps one instance per interface.
package com.bytedance.ttgame.framework.module.spi;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static ServiceManager get() {
        return INSTANCE;
    }

    /** The registered implementation of {@code service}, or null when none is registered. */
    public <T> T getService(Class<T> service) {
        Object cached = services.get(service);
        if (cached != null) {
            return service.cast(cached);
        }
        synchronized (this) {
            cached = services.get(service);
            if (cached == null) {
                ClassLoader loader = service.getClassLoader() != null
                        ? service.getClassLoader() : ClassLoader.getSystemClassLoader();
                Iterator<T> it = ServiceLoader.load(service, loader).iterator();
                if (!it.hasNext()) {
                    return null;
                }
                cached = it.next();
                services.put(service, cached);
            }
            return service.cast(cached);
        }
    }
}
