/*
 * Binds a static reference to the hidden platform class android.view.HardwareRenderer and to its
 * setupDiskCache method, which is declared to take a single File.
 */
package com.netease.android.cloudgame.reflect;

import java.io.File;

import mirror.MethodParams;

public class HardwareRendererRefs {

    public static Class<?> TYPE = mirror.b.load(HardwareRendererRefs.class, "android.view.HardwareRenderer");

    @MethodParams(File.class)
    public static mirror.k<Void> setupDiskCache;
}
