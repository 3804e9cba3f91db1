/*
 * Robolectric test of AnnouncementDialog against a local ApiServer. A proxied MiniPlatformManager
 * reports the game id as g1. It checks which announcement is selected first, that the read flag is
 * stored per user and item, and the query the list request sends. setUp starts the server and
 * registers the proxy before any dialog is made, and tearDown stops the server. open() switches
 * the current user by writing a uid preference, then waits until the presenter has finished
 * loading.
 */
package com.netease.android.cloudgame.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.android.cloudgame.mini.AnnouncementDialog;
import com.netease.android.cloudgame.mini.AnnouncementPresenter;
import com.netease.android.cloudgame.mini.R;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.stub.ApiServer;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.ServiceLocator;
import app.mini.MiniPlatformManager;
import app.settings.PrefUtil;

/** The announcement list from the stand-in server, with read state kept per user. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start();
        // The field is cleared so the next access builds the store again from this test's
        // application.
        app.push.PushSettings.instance = null; // the account store of this test's application
        // The proxy answers getConfig(GAME_ID) with "g1" and returns null from every other call.
        ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MiniPlatformManager.class},
                (proxy, method, args) -> method.getName().equals("getConfig") && args[0] == ConfigKey.GAME_ID ? "g1" : null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms, running the main looper each time, and fails with "timed out" after 5
        // seconds.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private AnnouncementDialog open(String uid) throws InterruptedException {
        // commit writes synchronously, so the uid is stored before the dialog and its presenter
        // are created. The read keys checked later carry this uid.
        RuntimeEnvironment.getApplication().getSharedPreferences("ENHANCE_PUSH_PERSISTENCE", Context.MODE_PRIVATE)
                .edit().putString("UID", uid).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnnouncementDialog dialog = new AnnouncementDialog();
        dialog.show(activity.getSupportFragmentManager(), "anno");
        ShadowLooper.idleMainLooper();
        // Waits until the presenter exists, holds all three items and has stopped loading. Only
        // then are the selection and title final.
        await(() -> dialog.getPresenter() != null && dialog.getPresenter().getData().size() == 3
                && !dialog.getPresenter().getLoading());
        return dialog;
    }

    private static String selected(AnnouncementDialog dialog) {
        return dialog.getPresenter().getAdapter().getSelectedItem().getId();
    }

    @Test
    public void firstUnreadIsShownAndMarkedReadForThatUserOnly() throws InterruptedException {
        AnnouncementDialog first = open("u1");
        // The first unread item is g1-2, and showing it stores its flag under
        // KEY_MINI_ANNO_HAS_READ_u1_g1-2.
        assertEquals("g1-2", selected(first));
        assertEquals("notice 2 of g1", ((TextView) first.requireView().findViewById(R.id.anno_title)).getText().toString());
        assertTrue(PrefUtil.getBoolean("KEY_MINI_ANNO_HAS_READ_u1_g1-2", false));
        // The first request asks for page 0 with 20 per page for game g1. With only three items
        // back, hasMore is false.
        assertEquals("game_id=g1&page=0&per_page=20", server.callsTo("/api/v2/micro_announcements").get(0).query);
        assertFalse(first.getPresenter().getHasMore());

        // For u1, g1-2 is now read, so the next unread item, g1-3, is selected. For u2 nothing is
        // read yet, so g1-2 is selected again.
        assertEquals("g1-3", selected(open("u1")));
        assertEquals("g1-2", selected(open("u2")));
        // readKey takes the uid that is current now, which is u2 after the last open.
        assertTrue(AnnouncementPresenter.Companion.readKey("x").startsWith("KEY_MINI_ANNO_HAS_READ_u2_"));
    }
}
