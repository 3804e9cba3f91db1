/*
 * Checks that CustomizeSettings fetches setting groups from a local ApiServer and stores them. A
 * group sync must store each field and send the group name in the query, and a per-setting call
 * must hand the stored value to its caller and send a setting the server lacks to the failure
 * callback. A sync against a stopped server must still finish once and store nothing. The tests
 * wait on counters that the callbacks bump.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.stub.ApiServer;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and tearDown
     * stops it.
     */
    private final ApiServer server = ApiServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(AtomicInteger done) throws Exception {
        // Polls up to 250 times with 20 ms sleeps, about 5 s, and stops as soon as the counter is
        // nonzero. Idling the main looper runs the callbacks posted to the main thread.
        for (int i = 0; i < 250 && done.get() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void syncGroupStoresWhatTheServerHolds() throws Exception {
        JsonObject va = new JsonObject();
        va.addProperty("enable", "1");
        va.addProperty("blacklist_model", "m1,m2");
        server.settings.put("va", va);
        AtomicInteger done = new AtomicInteger();
        CustomizeSettings.INSTANCE.syncGroup("va", done::incrementAndGet, 5000);
        await(done);
        assertEquals(1, done.get());
        assertEquals("1", CustomizeSettings.INSTANCE.getString("va", "enable"));
        assertEquals("m1,m2", CustomizeSettings.INSTANCE.getString("va", "blacklist_model"));
        assertTrue(server.callsTo("/api/v1/group-customize-settings").get(0).query.contains("groups=va"));
    }

    @Test
    public void aSingleSettingsCallerHearsTheStoredAnswerAndTheFailure() throws Exception {
        JsonObject group = new JsonObject();
        group.addProperty("m1", "hw");
        server.settings.put("apk_decoder_model_override", group);
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        AtomicInteger done = new AtomicInteger();
        CustomizeSettings.INSTANCE.syncCustomizeSettingsWithDefaults("apk_decoder_model_override", "m1", true,
                answer -> heard.add(CustomizeSettings.INSTANCE.getString("apk_decoder_model_override", "m1")),
                (code, msg) -> heard.add("failed m1"));
        CustomizeSettings.INSTANCE.syncCustomizeSettingsWithDefaults("apk_decoder_model_override", "m2", true,
                answer -> heard.add("m2 " + answer), (code, msg) -> done.incrementAndGet());
        com.netease.android.cloudgame.GameTicket.await(() -> done.get() != 0 && !heard.isEmpty());
        // the answer is heard once stored; the setting the server lacks reaches the failure callback
        assertEquals(1, done.get());
        // Only "hw" is heard. The m1 answer is read back from storage, the m2 success callback
        // never fires, and the m1 failure line never appears.
        assertEquals(java.util.List.of("hw"), heard);
    }

    @Test
    public void failedSyncStillFinishesAndKeepsNothing() throws Exception {
        // The server is stopped first so the request fails, and the completion callback must still
        // run once.
        server.stop();
        AtomicInteger done = new AtomicInteger();
        CustomizeSettings.INSTANCE.syncGroup("disable_login", done::incrementAndGet, 1000);
        await(done);
        assertEquals(1, done.get());
        assertNull(CustomizeSettings.INSTANCE.getString("disable_login", "guest"));
    }
}
