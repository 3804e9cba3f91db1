package com.netease.android.cloudgame.gaming.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

/**
 * A key-mapping plan as the server keeps it. type 0: a default plan of the game, 1: the user's
 * own plan. The plan list for a game is an {@link AllKeyMappingResponse}.
 */
public class KeyMappingResponse {
    public String id;
    public String name;
    public int type;
    public String plan;
    /** Label shown in the plan list instead of name (not sent). */
    public transient String display;
    public transient boolean customDefault;
    /** Selected as the keyboard plan / as the gamepad plan. */
    @SerializedName("selected")
    public boolean keyboardSelected;
    @SerializedName("gamepad_selected")
    public boolean gamepadSelected;
    @SerializedName("mapping")
    public KeyMapping mMapping;
    /** Sent on save: overwrite the existing plan, and which device list it is for. */
    @SerializedName("cover")
    public Boolean mCover;
    @SerializedName("config")
    public String mConfig;

    public static class KeyMapping {
        @SerializedName("joypads")
        public ArrayList<KeyMappingItem> joyPads;
        public ArrayList<KeyMappingItem> keys;
        public Map<String, Object> settings;
        public Map<String, Object> extras;
    }

    /** A deep copy of each item; null stays null. */
    public static ArrayList<KeyMappingItem> cloneArray(ArrayList<KeyMappingItem> items) {
        if (items == null) {
            return null;
        }
        ArrayList<KeyMappingItem> copy = new ArrayList<>(items.size());
        for (KeyMappingItem item : items) {
            copy.add(item == null ? null : item.copy());
        }
        return copy;
    }

    public ArrayList<KeyMappingItem> cloneKeyArray() {
        ArrayList<KeyMappingItem> list = cloneArray(mMapping == null ? null : mMapping.keys);
        return list == null ? new ArrayList<>() : list;
    }

    public ArrayList<KeyMappingItem> cloneJoyPadArray() {
        ArrayList<KeyMappingItem> list = cloneArray(mMapping == null ? null : mMapping.joyPads);
        return list == null ? new ArrayList<>() : list;
    }

    public boolean isSelected(boolean keyboard) {
        return keyboard ? keyboardSelected : gamepadSelected;
    }

    public boolean isSelected(Enum<?> status) {
        return isSelected(status != null && "KEYBOARD".equals(status.name()));
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(display) ? name : display;
    }

    boolean setting(String key) {
        Object value = mMapping == null || mMapping.settings == null ? null : mMapping.settings.get(key);
        return value instanceof Boolean ? (Boolean) value
                : value instanceof Number ? ((Number) value).intValue() != 0 : "true".equals(value);
    }

    /** The plan list of a game (GET key_mappings_new). */
    public static class AllKeyMappingResponse extends ArrayList<KeyMappingResponse> {

        /** The user's own plan (type 1). */
        public KeyMappingResponse getUser() {
            for (KeyMappingResponse r : this) {
                if (r.type == 1) {
                    return r;
                }
            }
            return null;
        }

        /** The first default plan (type 0). */
        public KeyMappingResponse getDefault() {
            for (KeyMappingResponse r : this) {
                if (r.type == 0) {
                    return r;
                }
            }
            return null;
        }

        public KeyMappingResponse getSelected(boolean keyboard) {
            for (KeyMappingResponse r : this) {
                if (r.isSelected(keyboard)) {
                    return r;
                }
            }
            return null;
        }

        public KeyMappingResponse getSelectedOrUser(boolean keyboard) {
            KeyMappingResponse r = getSelected(keyboard);
            return r != null ? r : getUser();
        }

        public KeyMappingResponse getSelectedOrDefault(boolean keyboard) {
            KeyMappingResponse r = getSelected(keyboard);
            return r != null ? r : getDefault();
        }

        /** Only the plan with this id (an empty id none) is selected for the device. */
        public void setSelectId(String id, boolean keyboard) {
            for (KeyMappingResponse r : this) {
                boolean selected = !TextUtils.isEmpty(id) && id.equals(r.id);
                if (keyboard) {
                    r.keyboardSelected = selected;
                } else {
                    r.gamepadSelected = selected;
                }
            }
        }

        public KeyMappingResponse getById(String id) {
            for (KeyMappingResponse r : this) {
                if (r.id != null && r.id.equals(id)) {
                    return r;
                }
            }
            return null;
        }

        /** The plan with this id, else the user plan, else the first one. */
        public KeyMappingResponse getByIdOrDefault(String id) {
            KeyMappingResponse r = getById(id);
            if (r == null) {
                r = getUser();
            }
            return r != null || isEmpty() ? r : get(0);
        }

        /** Replaces the plan with the same id, or adds it. */
        public void patch(KeyMappingResponse plan) {
            for (int i = 0; i < size(); i++) {
                if (get(i).id != null && get(i).id.equals(plan.id)) {
                    plan.keyboardSelected = get(i).keyboardSelected;
                    plan.gamepadSelected = get(i).gamepadSelected;
                    set(i, plan);
                    return;
                }
            }
            add(plan);
        }

        public void delete(String id) {
            for (int i = size() - 1; i >= 0; i--) {
                if (get(i).id != null && get(i).id.equals(id)) {
                    remove(i);
                }
            }
        }

        /** Default plans first, then the user's plans, each in server order. */
        public void sortForDisplay() {
            sort((a, b) -> Integer.compare(a.type == 0 ? 0 : 1, b.type == 0 ? 0 : 1));
        }

        public ArrayList<KeyMappingItem> getSelectedKeys(boolean keyboard) {
            KeyMappingResponse r = getSelectedOrUser(keyboard);
            if (r == null) {
                r = getDefault();
            }
            return r == null ? new ArrayList<>() : keyboard ? r.cloneKeyArray() : r.cloneJoyPadArray();
        }

        public String getUserKeyMappingId() {
            KeyMappingResponse user = getUser();
            return user == null ? null : user.id;
        }

        /** The game draws its own mouse cursor (settings "local_mouse" of the plan in use). */
        public boolean isLocalMouse() {
            KeyMappingResponse r = getSelectedOrDefault(true);
            return r != null && r.setting("local_mouse");
        }

        /** Touch moves the cloud PC mouse to the touched point (settings "touch_mouse_abs"). */
        public Boolean isTouchMouseABSEnable() {
            KeyMappingResponse r = getSelectedOrDefault(true);
            return r != null && r.setting("touch_mouse_abs");
        }
    }
}
