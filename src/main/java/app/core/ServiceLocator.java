/*
 * Holds one process-wide map from a string key to a service object, where the key is the class
 * name, prefixed by a name and a slash when a name is given. Registering again under the same key
 * replaces the earlier object. Every get method goes through getNamed, which throws when nothing
 * is registered and casts to the asked type. One object may sit under several keys, and only its
 * first registration runs a module's register hook.
 */
package app.core;

import app.base.BaseModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's service registry: implementations are registered at start (CGApp.onCreate) under an
 * interface, optionally with a name ("push", "gaming", ...), and looked up by the same key.
 */
public final class ServiceLocator {
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * ConcurrentHashMap, so registration and lookup may run on different threads; it takes no null
     * values, so registering a null impl throws.
     */
    private static final Map<String, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T impl) {
        register(null, type, impl);
    }

    /** A module registered the first time gets its {@link BaseModule#register()} call. */
    public static <T> void register(String name, Class<T> type, T impl) {
        // Compares every stored value by identity: first stays true only if impl is not yet stored
        // under any key, so one module registered under two names gets register() once.
        boolean first = true;
        for (Object known : services.values()) {
            first &= known != impl;
        }
        // Stored before the hook runs, so a module's register() can already look itself up.
        services.put(key(name, type), impl);
        if (first && impl instanceof BaseModule) {
            ((BaseModule) impl).register();
        }
    }

    public static <T> T get(Class<T> type) {
        return getNamed(null, type);
    }

    public static <T> T getService(Class<T> type) {
        return getNamed(null, type);
    }

    public static <T> T getService(String name, Class<T> type) {
        return getNamed(name, type);
    }

    public static <T> T getNamed(String name, Class<T> type) {
        Object impl = services.get(key(name, type));
        if (impl == null) {
            throw new IllegalStateException("no service registered for " + key(name, type));
        }
        // Class.cast throws ClassCastException if the stored object is not of the asked type.
        return type.cast(impl);
    }

    public static <T> T getNamedService(String name, Class<T> type) {
        return getNamed(name, type);
    }

    public static <T> T getPluginService(String name, Class<T> type) {
        return getNamed(name, type);
    }

    public static <T> T getByName(String name, Class<T> type) {
        return getNamed(name, type);
    }

    public static <T> T getModuleService(String name, Class<T> type) {
        return getNamed(name, type);
    }

    public static <T> T getPlugin(String name, Class<T> type) {
        return getNamed(name, type);
    }

    private static String key(String name, Class<?> type) {
        // For example, name "push" and type p.Foo give "push/p.Foo"; no name gives "p.Foo".
        return name == null ? type.getName() : name + "/" + type.getName();
    }
}
