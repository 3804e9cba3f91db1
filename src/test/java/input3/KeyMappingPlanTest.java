/*
 * Checks, under Robolectric on a landscape 1280x720 screen, how the key-mapping controller saves,
 * reloads and deletes plans against the stub API server held by the GameScreen rule. Each test
 * first goes through keysOn, which seeds a game's plan list on the server, starts the screen and
 * waits until the key-mouse layout holds the expected number of keys and the plan list was
 * requested; only then is the controller used. The assertions read back the server's stored plans,
 * the calls it recorded and the toasts shown.
 */
package input3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The key-mapping plans a game screen loads in its key-mouse layout: the cloud phone's saved and refused, the cloud PC's deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class KeyMappingPlanTest {
    /**
     * A fresh screen per test, giving the activity, session, input views and stub API server used
     * below.
     */
    @Rule
    public final GameScreen screen = new GameScreen();

    /** The screen's plan controller, once its key-mouse layout has loaded the plan's keys. */
    KeyMappingController keysOn(String gameCode, String plans, int keys) throws Exception {
        // Both screens start in the key-mouse layout, which loads the selected plan.
        screen.plans(gameCode, plans).start(gameCode, false);
        // Both conditions are needed: when the expected count is 0 the size check holds before
        // anything loads, so the recorded key_mappings_new request is what shows the plans were
        // fetched.
        await(() -> screen.input.keyMouseJoyPadView.keyMappingItems.size() == keys
                && !screen.api.callsTo("/api/v2/users/@me/games/" + gameCode + "/key_mappings_new").isEmpty());
        // The controller comes from the session, so the tests drive the instance the screen set up
        // rather than a new one.
        return screen.session.getKeyMappingController();
    }

    /**
     * A bare key at horizontal position x with y fixed at the middle, so tests tell keys apart by
     * name and x alone.
     */
    static KeyMappingItem key(String name, float x) {
        KeyMappingItem k = new KeyMappingItem();
        k.name = name;
        k.x = x;
        k.y = 0.5f;
        return k;
    }

    @Test
    public void phonePlanSavedThenLoadedBack() throws Exception {
        // Only a default plan and nothing selected: no keys yet.
        KeyMappingController c = keysOn("g-phone", "[{id:'d1',type:0,name:'默认',mapping:{keys:[{name:'J',x:0.8,y:0.8}],joypads:[]}}]", 0);
        // The game code g-phone leaves cloudPc false, so the save below takes the cloud-phone
        // path.
        assertFalse(c.cloudPc);
        ArrayList<KeyMappingItem> keys = new ArrayList<>();
        keys.add(key("W", 0.2f));
        keys.add(key("Space", 0.9f));
        // Marking the first key as locally added lets the reload below check that the flag does
        // not come back from the server.
        keys.get(0).setLocalStateAdd();
        AtomicReference<String> savedId = new AtomicReference<>();
        // The callback receives the id the server gave the plan; savedId stays null until the save
        // completes.
        c.saveKeys(keys, (all, id) -> savedId.set(id));
        await(() -> savedId.get() != null);

        // Index 1: the new plan is stored after the seeded default d1, with type 1 where the
        // default has type 0.
        JsonObject held = screen.api.keyMaps.plans("g-phone").get(1);
        assertEquals(savedId.get(), held.get("id").getAsString());
        assertEquals(1, held.get("type").getAsInt());
        assertTrue(ShadowToast.showedToast("保存成功"));

        // Another controller of the same game loads the user's plan from the server.
        KeyMappingController other = new KeyMappingController();
        // Bound to the same session in keyboard status, this controller reads the same game's
        // plans, so its keys can only come from the server round trip.
        other.bindRuntime(KeySelectorView.Status.KEYBOARD, screen.session);
        AtomicReference<List<KeyMappingItem>> loaded = new AtomicReference<>();
        other.loadKeys(loaded::set);
        await(() -> loaded.get() != null);
        // Both keys come back in saved order with their positions: W first, Space at x 0.9.
        assertEquals(2, loaded.get().size());
        assertEquals("W", loaded.get().get(0).name);
        assertEquals(0.9f, loaded.get().get(1).x, 1e-6);
        // Edit flags are local only.
        assertFalse(loaded.get().get(0).isLocalStateAdd());
    }

    @Test
    public void phonePlanSaveFailsWhenThePlanIsGone() throws Exception {
        // A lone type-1 plan is loaded without a selected flag, so the layout holds its one key
        // and a later save updates u7.
        KeyMappingController c = keysOn("g-phone", "[{id:'u7',type:1,name:'android',mapping:{keys:[{name:'Q',x:0.1,y:0.1}],joypads:[]}}]", 1);
        // Deleted on another device meanwhile: the update is refused.
        screen.api.keyMaps.plans("g-phone").clear();
        AtomicReference<String> savedId = new AtomicReference<>();
        ArrayList<KeyMappingItem> keys = new ArrayList<>();
        keys.add(key("E", 0.3f));
        // The save goes to the existing plan's own path, not to a create.
        c.saveKeys(keys, (all, id) -> savedId.set(id));
        await(() -> ShadowToast.showedToast("保存失败"));
        // Exactly one call to u7: the refusal is not followed by a retry.
        assertEquals(1, screen.api.callsTo("/api/v2/users/@me/games/g-phone/key_mappings/u7").size());
        // The save callback never runs on failure.
        assertNull(savedId.get());
        // The store stays empty, so the failed update did not recreate the plan.
        assertTrue(screen.api.keyMaps.plans("g-phone").isEmpty());
    }

    @Test
    public void pcPlanSelectedThenDeleted() throws Exception {
        // Of the default d1 and the selected user plan u1, only u1's single key F is loaded, hence
        // the count of 1.
        KeyMappingController c = keysOn("cloud_pc", "[{id:'d1',type:0,name:'默认',mapping:{keys:[{name:'A',x:0.1,y:0.1}]}},"
                + "{id:'u1',type:1,name:'mine',selected:true,mapping:{keys:[{name:'F',x:0.6,y:0.4}]}}]", 1);
        // The game code cloud_pc sets cloudPc, so delete takes the cloud-PC path.
        assertTrue(c.cloudPc);
        assertEquals("F", screen.input.keyMouseJoyPadView.keyMappingItems.get(0).name);
        assertEquals("u1", c.getSelectedId());

        AtomicReference<Integer> left = new AtomicReference<>();
        // The callback gets the plans left after the delete; only the default remains.
        c.deleteMapping(all -> left.set(all.size()));
        await(() -> left.get() != null);
        assertEquals(Integer.valueOf(1), left.get());
        assertEquals("d1", screen.api.keyMaps.plans("cloud_pc").get(0).get("id").getAsString());
        // The selection was cleared on the server too.
        String select = "/api/v2/users/@me/games/cloud_pc/key_mapping_select_upsert";
        // The select call is awaited on its own instead of being assumed done when the delete
        // callback ran.
        await(() -> !screen.api.callsTo(select).isEmpty());
        JsonObject body = screen.api.callsTo(select).get(0).json();
        // The cleared selection is sent as an empty key_mapping_id together with the keyboard
        // config.
        assertEquals("", body.get("key_mapping_id").getAsString());
        assertEquals("keyboard", body.get("config").getAsString());
    }
}
