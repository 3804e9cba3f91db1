/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.api;

import java.lang.reflect.Proxy;

/**
 * Entry of the SDK. The stand-in session streams nothing: every call is accepted and answers
 * the type's default (null, false, 0).
 */
public final class APIFactory {
    private static ILightPlay instance;

    private APIFactory() {
    }

    public static synchronized ILightPlay createILightPlay() {
        if (instance == null) {
            instance = (ILightPlay) Proxy.newProxyInstance(ILightPlay.class.getClassLoader(),
                    new Class<?>[]{ILightPlay.class}, (proxy, method, args) -> {
                        Class<?> r = method.getReturnType();
                        if (method.getName().equals("toString")) return "ILightPlay stand-in";
                        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                        if (method.getName().equals("equals")) return proxy == args[0];
                        if (r == boolean.class) return false;
                        if (r == int.class) return 0;
                        if (r == long.class) return 0L;
                        if (r == float.class) return 0f;
                        if (r == double.class) return 0d;
                        if (r == short.class) return (short) 0;
                        if (r == byte.class) return (byte) 0;
                        if (r == char.class) return (char) 0;
                        return null;
                    });
        }
        return instance;
    }
}
