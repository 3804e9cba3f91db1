/*
 * Resolves PhoneWindow's window-manager holder inner class under whichever package name loads, and
 * exposes its static sWindowManager field as an IInterface handle.
 */
package com.netease.android.cloudgame.reflect;

import android.os.IInterface;

public class WindowManagerHolderRefs {

    public static Class<?> TYPE;

    static {
        // 旧系统位于 policy.impl 包，新系统位于 policy 包
        TYPE = mirror.b.load(WindowManagerHolderRefs.class, "com.android.internal.policy.impl.PhoneWindow$WindowManagerHolder");
        // A null result from the first load makes the second package name be tried; if that also
        // yields null, TYPE stays null.
        if (TYPE == null) {
            TYPE = mirror.b.load(WindowManagerHolderRefs.class, "com.android.internal.policy.PhoneWindow$WindowManagerHolder");
        }
    }

    public static mirror.l<IInterface> sWindowManager;
}
