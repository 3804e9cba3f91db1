package com.netease.android.cloudgame.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CGAppTest {
    @Test
    public void manifestStartsTheApplication() {
        CGApp app = (CGApp) RuntimeEnvironment.getApplication();
        assertSame(app, CGApp.INSTANCE);
        assertSame(app, CGApp.getApp());
        assertEquals("com.netease.android.cloudgame", CGApp.getContext().getPackageName());
        assertEquals("1.0.0", CGApp.Companion.getAppInfo().getVersionName());
    }

    @Test
    public void postRunsOnTheMainLooper() {
        AtomicReference<Looper> ran = new AtomicReference<>();
        CGApp.post(() -> ran.set(Looper.myLooper()));
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper(), ran.get());
    }
}
