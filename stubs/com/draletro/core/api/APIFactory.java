/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Entry of the SDK. The session's calls that PlaySession has go to it; every other call is
 * accepted and answers the type's default (null, false, 0).
 */
public final class APIFactory {
    private static ILightPlay instance;
    private static PlaySession session;

    private APIFactory() {
    }

    /** The stand-in session behind createILightPlay. */
    public static synchronized PlaySession session() {
        createILightPlay();
        return session;
    }

    public static synchronized ILightPlay createILightPlay() {
        if (instance == null) {
            session = new PlaySession();
            instance = (ILightPlay) Proxy.newProxyInstance(ILightPlay.class.getClassLoader(),
                    new Class<?>[]{ILightPlay.class}, (proxy, method, args) -> {
                        Class<?> r = method.getReturnType();
                        if (method.getName().equals("toString")) return "ILightPlay stand-in";
                        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                        if (method.getName().equals("equals")) return proxy == args[0];
                        try {
                            Method played = PlaySession.class.getMethod(method.getName(), method.getParameterTypes());
                            return played.invoke(session, args);
                        } catch (NoSuchMethodException e) {
                            // not played by the stand-in: the default below
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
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
