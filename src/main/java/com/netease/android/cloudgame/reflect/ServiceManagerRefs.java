/*
 * Exposes reflective handles on the hidden android.os.ServiceManager: its cached name-to-binder
 * map, its service-manager interface object, and its methods for lookup, registration and listing.
 */
package com.netease.android.cloudgame.reflect;

import android.os.IBinder;
import android.os.IInterface;

import java.util.Map;

import mirror.MethodParams;

// 下列静态字段由 mirror 按字段名反射绑定到 android.os.ServiceManager 的同名成员
public class ServiceManagerRefs {

    public static Class<?> TYPE = mirror.b.load(ServiceManagerRefs.class, "android.os.ServiceManager");

    public static mirror.l<Map<String, IBinder>> sCache;

    public static mirror.l<IInterface> sServiceManager;

    public static mirror.k<IInterface> getIServiceManager;

    public static mirror.k<IBinder> getService;

    public static mirror.k<IBinder> checkService;

    /**
     * Only addService declares its parameter types, a name and a binder; the other method handles
     * carry no MethodParams annotation.
     */
    @MethodParams({String.class, IBinder.class})
    public static mirror.k<Void> addService;

    public static mirror.k<String[]> listServices;
}
