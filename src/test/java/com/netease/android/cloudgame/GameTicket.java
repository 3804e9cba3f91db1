/*
 * Helpers that start and watch a game screen. A ticket from the gateway becomes a RuntimeRequest,
 * which travels to the screen as an Intent extra. Taps and waits run through Robolectric's main
 * looper, which these helpers must idle by hand. FileProvider's static root cache is cleared by
 * reflection so that each test's own data folder is used.
 */
package com.netease.android.cloudgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.stub.GatewayServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** A game screen's request with a ticket from the stand-in gateway, and waiting for what the game answers. */
public final class GameTicket {
    private GameTicket() {
    }

    /** Runs the main looper until done holds, for 10 s at most (a loaded machine is slow). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock rather than the looper's clock, so the sleeps below
        // count toward the 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the work already posted to the main looper; the sleep then gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a success at the last moment
        // passes, and a deadline that ran out fails the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * A finger's press and lift at the view's centre, through the window that shows it (its root view hands the
     * touch to the activity or dialog). The looper runs first, so the window lays its views out, and after, so the
     * view's click runs.
     */
    public static void finger(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // This is the view's centre in window coordinates: a 100x40 view at (20, 300) gives (70,
        // 320).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the lift comes 50 ms later, well short of a long
        // press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Player u1's request for gameCode in high quality at 1280x720, with a fresh ticket. */
    public static RuntimeRequest request(GatewayServer gateway, String gameCode, boolean pc) throws Exception {
        // The first element is sent as the token and the second as eid.
        String[] t = gateway.issueTicket("u1");
        JSONObject json = new JSONObject().put("gamecode", gameCode).put("uid", "u1").put("token", t[0]).put("eid", t[1])
                .put("gateway", gateway.url()).put("quality", "high").put("width", 1280).put("height", 720).put("region", "hsz-1");
        return RuntimeRequest.create(json, pc);
    }

    public static Intent intent(Class<?> screen, GatewayServer gateway, String gameCode, boolean pc) throws Exception {
        return new Intent(CGApp.getContext(), screen).putExtra("request", request(gateway, gameCode, pc));
    }

    /** FileProvider keeps its roots per process; a process here runs several tests, each with its own data folder. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads the private static cache of path roots. Clearing its map makes FileProvider build
        // the roots again for the current test's folder on its next lookup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
