/*
 * Sets up a device on which the virtual space can run: API level 32, an arm64 ABI, VApi enabled, a
 * proxy platform manager answering the game id "g1", and PluginVA as the VirtualAppService. The
 * tests then check how VirtualAppController reacts to the install-failed flag, a model blacklist,
 * a per-game entry limited to 64-bit ABIs, an x86-only device, and a failed install through
 * prepareLaunch. tearDown puts the static state back. The VASettings lazies are reset whenever
 * stored settings change, so they are read again.
 */
package com.netease.android.cloudgame.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.va.VASettings;
import com.netease.android.cloudgame.va.api.VApi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import app.core.ServiceLocator;
import app.mini.MiniPlatformManager;
import app.mini.VirtualAppController;
import app.mini.VirtualAppService;
import app.settings.ConfigFlags;

/** Whether the game may run in the virtual space, and a failed install through the VA service turning it off. */
@RunWith(RobolectricTestRunner.class)
public class VaSupportTest {
    @Before
    public void setUp() {
        // The virtual space runs only up to API 32; Robolectric runs SDK 35 here, so the level is set.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 32);
        // The proxy answers only getConfig(GAME_ID), with "g1", and returns null for every other
        // call. "g1" is also the key the per-game blacklist test writes under.
        ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MiniPlatformManager.class},
                (proxy, method, args) -> method.getName().equals("getConfig") && args[0] == ConfigKey.GAME_ID ? "g1" : null));
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        VApi.sEnable = true;
        ServiceLocator.register(VirtualAppService.class, new com.netease.android.cloudgame.plugin.va.PluginVA());
    }

    @After
    public void tearDown() {
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        VApi.sEnable = false;
        VApi.installed.clear();
        VApi.installResult = 0;
        VASettings.INSTANCE.getLazyManager().getRefs().forEach(app.util.ResettableLazy::reset); // the blacklisted model's answer
    }

    /**
     * Writes into the "cg_setting_va" preferences with commit, which stores the value
     * synchronously before the lazies are reset and read.
     */
    private static void va(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cg_setting_va", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    @Test
    public void availableUntilAFailureOrABlacklistedModel() {
        assertTrue(VirtualAppController.isVaAvailable());
        ConfigFlags.INSTANCE.setFlag("VINSTALL_FAILED", true);
        assertFalse(VirtualAppController.isVaAvailable());
        ConfigFlags.INSTANCE.setFlag("VINSTALL_FAILED", false);
        ShadowBuild.setModel("BadPhone");
        // The entries are split by a full-width comma and differ in case from "BadPhone", yet the
        // assertion below expects the model to be found.
        va("blacklist_model", "OtherPhone，badphone");
        VASettings.INSTANCE.getLazyManager().getRefs().forEach(app.util.ResettableLazy::reset);
        assertFalse(VirtualAppController.isVaAvailable());
    }

    @Test
    public void aBlacklistEntryFor64BitAbisPassesOverA32BitDevice() {
        ShadowBuild.setModel("BadPhone");
        RuntimeEnvironment.getApplication().getSharedPreferences("cg_setting_va_blacklist", Context.MODE_PRIVATE)
                .edit().putString("g1", "[{\"abi64\":\"1\",\"model\":\"badphone\"}]").commit();
        String[] abis64 = android.os.Build.SUPPORTED_64_BIT_ABIS;
        try {
            // With no 64-bit ABIs the entry marked abi64 does not apply and the game stays
            // available. With arm64 listed and the lazies reset, the same entry blocks it.
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
            assertTrue(VirtualAppController.isVaAvailable());
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
            VASettings.INSTANCE.getLazyManager().getRefs().forEach(app.util.ResettableLazy::reset);
            assertFalse(VirtualAppController.isVaAvailable());
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "SUPPORTED_64_BIT_ABIS", abis64);
        }
    }

    @Test
    public void x86DeviceIsNotSupported() {
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        assertFalse(VirtualAppController.INSTANCE.isVaSupported());
    }

    @Test
    public void aFailedInstallTurnsTheEngineOff() throws InterruptedException {
        VirtualAppService va = ServiceLocator.getService(VirtualAppService.class);
        List<String> results = new ArrayList<>();
        // Sets the install result to 6, which must come back through the callback as a failure
        // with that same code.
        VApi.installResult = 6;
        va.prepareLaunch("com.other", (ok, code) -> results.add("install " + ok + " " + code));
        await(() -> results.size() == 1);
        assertEquals("install false 6", results.get(0));
        assertFalse(va.isLoggedIn());
        // Clears the flag that the failed install is expected to set, so later tests see the space
        // as available.
        ConfigFlags.INSTANCE.setFlag("VINSTALL_FAILED", false);
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Checks the condition first, fails once 5 s have passed, and otherwise idles the main
        // looper and sleeps 10 ms before checking again.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
