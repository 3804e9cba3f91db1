package input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.stub.ApiServer;

import app.gaming.GameSession;
import app.gaming.keymapping.KeyMappingController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Key-mapping plans of the cloud phone and the cloud PC against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KeyMappingPlanTest {
    private ApiServer api;

    @Before
    public void setUp() {
        api = ApiServer.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A session that only hands out its ticket. */
    static GameSession session(String gameCode) {
        RuntimeRequest request = new RuntimeRequest();
        request.gameCode = gameCode;
        return (GameSession) Proxy.newProxyInstance(GameSession.class.getClassLoader(), new Class[]{GameSession.class},
                (p, m, a) -> "getRuntimeRequest".equals(m.getName()) ? request : null);
    }

    static KeyMappingController controller(String gameCode, KeySelectorView.Status status) {
        KeyMappingController c = new KeyMappingController();
        c.bindRuntime(status, session(gameCode));
        return c;
    }

    static KeyMappingItem key(String name, float x) {
        KeyMappingItem k = new KeyMappingItem();
        k.name = name;
        k.x = x;
        k.y = 0.5f;
        return k;
    }

    void hold(String game, String json) {
        api.keyMaps.plans(game).add(JsonParser.parseString(json).getAsJsonObject());
    }

    static List<KeyMappingItem> load(KeyMappingController c) throws InterruptedException {
        AtomicReference<ArrayList<KeyMappingItem>> got = new AtomicReference<>();
        c.loadKeys(got::set);
        await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void phonePlanSavedThenLoadedBack() throws Exception {
        hold("g-phone", "{id:'d1',type:0,name:'默认',mapping:{keys:[{name:'J',x:0.8,y:0.8}],joypads:[]}}");
        KeyMappingController first = controller("g-phone", KeySelectorView.Status.KEYBOARD);
        assertFalse(first.cloudPc);
        // Only a default plan and nothing selected: no keys yet.
        assertTrue(load(first).isEmpty());

        ArrayList<KeyMappingItem> keys = new ArrayList<>();
        keys.add(key("W", 0.2f));
        keys.add(key("Space", 0.9f));
        keys.get(0).setLocalStateAdd();
        AtomicReference<String> savedId = new AtomicReference<>();
        first.saveKeys(keys, (all, id) -> savedId.set(id));
        await(() -> savedId.get() != null);

        JsonObject held = api.keyMaps.plans("g-phone").get(1);
        assertEquals(savedId.get(), held.get("id").getAsString());
        assertEquals(1, held.get("type").getAsInt());
        assertEquals(1, api.callsTo("/api/v2/users/@me/games/g-phone/key_mappings").size());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Another screen of the same game loads the user's plan.
        List<KeyMappingItem> loaded = load(controller("g-phone", KeySelectorView.Status.KEYBOARD));
        assertEquals(2, loaded.size());
        assertEquals("W", loaded.get(0).name);
        assertEquals(0.9f, loaded.get(1).x, 1e-6);
        // Edit flags are local only.
        assertFalse(loaded.get(0).isLocalStateAdd());
    }

    @Test
    public void phonePlanSaveFailsWhenThePlanIsGone() throws Exception {
        hold("g-phone", "{id:'u7',type:1,name:'android',mapping:{keys:[{name:'Q',x:0.1,y:0.1}],joypads:[]}}");
        KeyMappingController c = controller("g-phone", KeySelectorView.Status.KEYBOARD);
        assertEquals("Q", load(c).get(0).name);
        // Deleted on another device meanwhile: the update is refused.
        api.keyMaps.plans("g-phone").clear();
        AtomicReference<String> savedId = new AtomicReference<>();
        ArrayList<KeyMappingItem> keys = new ArrayList<>();
        keys.add(key("E", 0.3f));
        c.saveKeys(keys, (all, id) -> savedId.set(id));
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api.callsTo("/api/v2/users/@me/games/g-phone/key_mappings/u7").size());
        assertNull(savedId.get());
        assertTrue(api.keyMaps.plans("g-phone").isEmpty());
    }

    @Test
    public void pcPlanSelectedThenDeleted() throws Exception {
        hold("cloud_pc", "{id:'d1',type:0,name:'默认',mapping:{keys:[{name:'A',x:0.1,y:0.1}]}}");
        hold("cloud_pc", "{id:'u1',type:1,name:'mine',selected:true,mapping:{keys:[{name:'F',x:0.6,y:0.4}]}}");
        KeyMappingController c = controller("cloud_pc", KeySelectorView.Status.KEYBOARD);
        assertTrue(c.cloudPc);
        assertEquals("F", load(c).get(0).name);
        assertEquals("u1", c.getSelectedId());

        AtomicReference<Integer> left = new AtomicReference<>();
        c.deleteMapping(all -> left.set(all.size()));
        await(() -> left.get() != null);
        assertEquals(Integer.valueOf(1), left.get());
        assertEquals(1, api.keyMaps.plans("cloud_pc").size());
        assertEquals("d1", api.keyMaps.plans("cloud_pc").get(0).get("id").getAsString());
        // The selection was cleared on the server too.
        await(() -> !api.callsTo("/api/v2/users/@me/games/cloud_pc/key_mapping_select_upsert").isEmpty());
        JsonObject select = api.callsTo("/api/v2/users/@me/games/cloud_pc/key_mapping_select_upsert").get(0).json();
        assertNotNull(select);
        assertEquals("", select.get("key_mapping_id").getAsString());
        assertEquals("keyboard", select.get("config").getAsString());
    }
}
