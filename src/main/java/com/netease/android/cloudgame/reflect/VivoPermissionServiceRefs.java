/*
 * Holds reflective handles on a vendor permission service interface and its Stub class, whose
 * asInterface(IBinder) turns a raw binder into that service's IInterface.
 */
package com.netease.android.cloudgame.reflect;

import android.os.IBinder;
import android.os.IInterface;

import mirror.MethodParams;

public class VivoPermissionServiceRefs {

    public static Class<?> TYPE = mirror.b.load(VivoPermissionServiceRefs.class, "vivo.app.security.IVivoPermissionService");

    public static class VivoPermissionStubRefs {

        public static Class<?> TYPE = mirror.b.load(VivoPermissionStubRefs.class, "vivo.app.security.IVivoPermissionService$Stub");

        @MethodParams(IBinder.class)
        public static mirror.k<IInterface> asInterface;
    }
}
