/*
 * Checks that CGApp.post runs its task on the main looper. The task records the looper it ran on,
 * and idling the main looper runs it before the comparison.
 */
package com.netease.android.cloudgame.application;

import static org.junit.Assert.assertSame;

import android.os.Looper;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CGAppTest {
    @Test
    public void postRunsOnTheMainLooper() {
        AtomicReference<Looper> ran = new AtomicReference<>();
        CGApp.post(() -> ran.set(Looper.myLooper()));
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper(), ran.get());
    }
}
