/*
 * Tests the key-layout edit bar on a MobileActivity at 1280x720 dp landscape, with the phone's
 * plans placed on the API server through GameScreen. The test collects the key-picker requests and
 * dialog items the editor posts into menu, and last() fetches the most recent one of a type.
 * edit() starts the screen with the given plans, waits for key J, and turns edit mode on. Results
 * are checked by reading the stored plan back from api.keyMaps and counting requests to the plan's
 * key_mappings path.
 */
package input3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.keyview.KeyEditableView;
import gaming.menu.keymap.edit.KeyEditPresenter;
import gaming.ui.QuitDialogView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Editing the cloud phone's key layout with the edit bar on MobileActivity; the plan lands on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class KeyMappingEditTest {
    @Rule
    public final GameScreen screen = new GameScreen();
    /** Key-picker requests (no cloud-phone menu answers them yet) and dialogs, as the editor posts them. */
    private final List<Object> menu = new ArrayList<>();

    @Subscribe("on select key")
    public void on(KeySelectorView.SelectRequest request) {
        menu.add(request);
    }

    @Subscribe("on show dialog")
    public void on(QuitDialogView.QuitItem item) {
        menu.add(item);
    }

    @Before
    public void setUp() throws Exception {
        EventBusHolder.bus.register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBusHolder.bus.unregister(this);
    }

    /** The game screen in key-mouse edit mode, once the plan's keys are on it. */
    VirtualKeyMouseJoyPadView edit(String plans) throws Exception {
        // The phone screen starts in the key-mouse layout with the plan's keys; then the menu turns on edit mode.
        VirtualKeyMouseJoyPadView pad = screen.plans("g-phone", plans).start("g-phone", false).input.keyMouseJoyPadView;
        // Edit mode is turned on only after the plan's key J has been rendered; before that there
        // is no key to select.
        await(() -> keyView(pad, "J") != null);
        screen.layout(InputView.KeyBoardType.KEY_MOUSE, InputView.MouseType.TOUCH_MOUSE, true);
        return pad;
    }

    /**
     * Scans the pad's direct children for a KeyEditableView whose item has the given name,
     * returning the first match or null.
     */
    static View keyView(VirtualKeyMouseJoyPadView pad, String name) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            if (child instanceof KeyEditableView && name.equals(((KeyEditableView) child).get().name)) {
                return child;
            }
        }
        return null;
    }

    static KeyBoardEditView bar(VirtualKeyMouseJoyPadView pad) {
        // The edit bar is reached through the pad's editor, which must be a KeyEditPresenter for
        // the cast to succeed.
        return ((KeyEditPresenter) pad.editor).editHelper.editorView;
    }

    <T> T last(Class<T> type) {
        // Scans from the end so the most recent matching item wins when the editor posts several.
        for (int i = menu.size() - 1; i >= 0; i--) {
            if (type.isInstance(menu.get(i))) {
                return type.cast(menu.get(i));
            }
        }
        return null;
    }

    /**
     * Finds the stored plan whose "id" matches and returns its mapping's key array, or null if no
     * such plan is stored.
     */
    JsonArray storedKeys(String id) {
        for (JsonObject p : screen.api.keyMaps.plans("g-phone")) {
            if (id.equals(p.get("id").getAsString())) {
                return p.getAsJsonObject("mapping").getAsJsonArray("keys");
            }
        }
        return null;
    }

    @Test
    public void addedAndScaledKeysAreSavedToThePlan() throws Exception {
        // Gson's JsonParser.parseString parses leniently, so the single quotes and unquoted names
        // are accepted. The plan is u1 of type 1 holding key J at 0.8, 0.8.
        VirtualKeyMouseJoyPadView pad = edit("[{id:'u1',type:1,name:'mine',mapping:{keys:[{type:0,name:'J',x:0.8,y:0.8}],joypads:[]}}]");
        KeyBoardEditView bar = bar(pad);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Add mode: the plain add button asks for a single key.
        bar.findViewById(R.id.gaming_view_keyboard_edit_add).performClick();
        KeySelectorView.SelectRequest request = last(KeySelectorView.SelectRequest.class);
        assertNotNull(request);
        // The plain add button asks for a single key, not a combinable one.
        assertFalse(request.combinable);
        // No menu answers the request, so the test builds a selector, hands it the request, and
        // selects key K at the centre.
        KeySelectorView selector = new KeySelectorView(screen.activity);
        selector.request = request;
        KeyMappingItem k = new KeyMappingItem();
        k.name = "K";
        k.x = 0.5f;
        k.y = 0.5f;
        selector.select(k);
        assertNotNull(keyView(pad, "K"));

        // Scale mode: the selected key takes the seek bar's scale.
        keyView(pad, "J").performClick();
        SeekBar scale = bar.findViewById(R.id.gaming_view_keyboard_edit_scale);
        assertEquals(View.VISIBLE, bar.editPanel.editingLayout.getVisibility());
        // Progress 70 shows as scale "7" in the panel and is stored as scale 7 on key J.
        scale.setProgress(70);
        assertEquals("7", bar.editPanel.scaleText.getText().toString());

        bar.findViewById(R.id.gaming_view_keyboard_edit_save).performClick();
        // Saving asks first; confirming the dialog sends the plan.
        last(QuitDialogView.QuitItem.class).sureListener.onClick(null);
        // Waits for the toast the save shows once the server has accepted the plan.
        await(() -> ShadowToast.showedToast("保存成功"));
        JsonArray keys = storedKeys("u1");
        // The stored keys keep their order: the original J first, carrying its new scale, then the
        // added K.
        assertEquals(2, keys.size());
        assertEquals("J", keys.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(7, keys.get(0).getAsJsonObject().get("scale").getAsInt());
        assertEquals("K", keys.get(1).getAsJsonObject().get("name").getAsString());
        // Saving leaves edit mode.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void resetWithoutADefaultPlanEmptiesTheUserPlan() throws Exception {
        // A phone plan list holding a default plan edits through the plan list; the single plan resets to no keys.
        VirtualKeyMouseJoyPadView pad = edit("[{id:'u1',type:1,name:'mine',mapping:{keys:[{type:0,name:'J',x:0.8,y:0.8}],joypads:[]}}]");
        // Reset asks for confirmation, and confirming removes J from the pad at once.
        bar(pad).findViewById(R.id.gaming_view_keyboard_edit_reset).performClick();
        last(QuitDialogView.QuitItem.class).sureListener.onClick(null);
        assertEquals(null, keyView(pad, "J"));
        await(() -> ShadowToast.showedToast("已恢复默认"));
        assertEquals(0, storedKeys("u1").size());
        // The reset writes the emptied plan with exactly one request to plan u1's key_mappings
        // path.
        assertEquals(1, screen.api.callsTo("/api/v2/users/@me/games/g-phone/key_mappings/u1").size());
    }

    @Test
    public void discardedEditsBringTheStoredKeysBack() throws Exception {
        VirtualKeyMouseJoyPadView pad = edit("[{id:'u1',type:1,name:'mine',mapping:{keys:[{type:0,name:'J',x:0.8,y:0.8}],joypads:[]}}]");
        KeyBoardEditView bar = bar(pad);
        keyView(pad, "J").performClick();
        // Deleting the selected J removes it from the pad only; nothing is stored yet.
        bar.findViewById(R.id.gaming_view_keyboard_edit_delete).performClick();
        assertEquals(null, keyView(pad, "J"));
        bar.findViewById(R.id.gaming_view_keyboard_edit_exit).performClick();
        // "Give up" on the save prompt.
        last(QuitDialogView.QuitItem.class).cancelListener.onClick(null);
        assertNotNull(keyView(pad, "J"));
        assertEquals(View.GONE, bar.getVisibility());
        // No request reached the plan's path, so giving up restored J from the stored plan rather
        // than from the server.
        assertEquals(0, screen.api.callsTo("/api/v2/users/@me/games/g-phone/key_mappings/u1").size());
    }
}
