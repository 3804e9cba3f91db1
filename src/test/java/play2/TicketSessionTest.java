/*
 * Checks how RuntimeRequest is built from two sources: a launcher ticket in JSON through
 * create(json, flag), and the user info response through get(info). The first test shows a
 * requested quality lowered when the flag is false. The second shows get returning null when no
 * game is playing, and otherwise a request filled from the playing info.
 */
package play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session request built from the launcher's ticket or the user's playing info (RuntimeRequest). */
@RunWith(RobolectricTestRunner.class)
public class TicketSessionTest {

    @Test
    public void ticketWithoutBlurayEntitlementAsksHigh() throws Exception {
        JSONObject json = new JSONObject().put("gamecode", "g-phone").put("uid", "u1").put("token", "t")
                .put("eid", "e").put("gateway", "ws://localhost/g").put("quality", "bluray")
                .put("width", 1280).put("height", 720).put("region", "hsz-1");
        // With the flag false, the ticket's "bluray" is asked as "high", while the width of 1280
        // passes through unchanged.
        RuntimeRequest request = RuntimeRequest.create(json, false);
        assertTrue(request.isReady());
        assertEquals("high", request.quality);
        assertEquals(1280, request.width);
    }

    @Test
    public void playingInfoGivesRequestOnlyWhenPlaying() {
        Gson gson = new Gson();
        // An empty response has no game_playing, so no request is built at all.
        assertEquals(null, RuntimeRequest.get(gson.fromJson("{}", UserInfoResponse.class)));
        UserInfoResponse info = gson.fromJson("{\"gateway_url\":\"ws://localhost/g\",\"game_playing\":{\"game_code\":\"g\","
                + "\"game_type\":\"cloud-mobile\",\"resolution\":{\"width\":1600,\"height\":720}}}", UserInfoResponse.class);
        RuntimeRequest request = RuntimeRequest.get(info);
        // A game_type of "cloud-mobile" yields a non-pc request; socketUrl comes from gateway_url,
        // and the width 1600 comes from resolution.
        assertFalse(request.pc);
        assertEquals("ws://localhost/g", request.socketUrl);
        assertEquals(1600, request.width);
    }
}
