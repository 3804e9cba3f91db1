package com.netease.android.cloudgame.gaming.net;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One on-screen key of a key-mapping plan. type: 0 normal key, 1 WASD pad, 7 arrows joystick,
 * 10 gamepad button, 12 gamepad d-pad, 15 combo key, 16 key wheel (others: sticks, mouse).
 * x/y are the key centre as a fraction of the game view; scale 1..10. state holds the key
 * type bits (lock, mouse move, send in order) and the half-screen side (16 left, 32 right).
 */
public class KeyMappingItem {
    public static final int STATE_LOCK = 1;
    public static final int STATE_MOUSE_MOVE = 2;
    public static final int STATE_SEND_IN_ORDER = 4;
    public static final int STATE_LEFT_HALF = 16;
    public static final int STATE_RIGHT_HALF = 32;
    private static final int LOCAL_ADD = 1;
    private static final int LOCAL_MODIFY_NAME = 2;
    private static final int LOCAL_MODIFY_STATE = 4;

    public int type;
    public String name;
    public String display;
    public float x;
    public float y;
    public int scale = 3;
    public int state;
    /** Keys of a combo key or a key wheel. */
    public ArrayList<KeyMappingItem> keys;
    /** Edits not yet reported (never sent to the server). */
    private transient int localState;

    public int type() {
        return type;
    }

    public boolean oneOfType(int... types) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isCombine() {
        return type == 15;
    }

    public boolean isLock() {
        return (state & STATE_LOCK) != 0;
    }

    public boolean isMouseMove() {
        return (state & STATE_MOUSE_MOVE) != 0;
    }

    public boolean isNormalKey() {
        return !isLock() && !isMouseMove();
    }

    public void setNormalKey() {
        state &= ~(STATE_LOCK | STATE_MOUSE_MOVE);
    }

    public void setLock() {
        state = (state & ~STATE_MOUSE_MOVE) | STATE_LOCK;
    }

    public void setMouseMove() {
        state = (state & ~STATE_LOCK) | STATE_MOUSE_MOVE;
    }

    public boolean isSendInOrder() {
        return (state & STATE_SEND_IN_ORDER) != 0;
    }

    public void setSendInOrder() {
        state |= STATE_SEND_IN_ORDER;
    }

    public void setStateDefault() {
        state &= ~STATE_SEND_IN_ORDER;
    }

    public boolean isLeftHalfScreen() {
        return (state & STATE_LEFT_HALF) != 0;
    }

    public boolean isRightHalfScreen() {
        return (state & STATE_RIGHT_HALF) != 0;
    }

    public boolean isHalfScreenControl() {
        return isLeftHalfScreen() || isRightHalfScreen();
    }

    public boolean isLocalStateAdd() {
        return (localState & LOCAL_ADD) != 0;
    }

    public boolean isLocalStateModifyName() {
        return (localState & LOCAL_MODIFY_NAME) != 0;
    }

    public boolean isLocalStateModifyState() {
        return (localState & LOCAL_MODIFY_STATE) != 0;
    }

    public void setLocalStateAdd() {
        localState |= LOCAL_ADD;
    }

    public void addLocalStateModifyName() {
        localState |= LOCAL_MODIFY_NAME;
    }

    public void addLocalStateModifyState() {
        localState |= LOCAL_MODIFY_STATE;
    }

    public void resetLocalState() {
        localState = 0;
    }

    /** A deep copy (local edit flags included). */
    public KeyMappingItem copy() {
        KeyMappingItem item = new Gson().fromJson(new Gson().toJson(this), KeyMappingItem.class);
        item.localState = localState;
        return item;
    }

    /** The other key placed where this one is: its content with this key's position and size. */
    public KeyMappingItem copy(KeyMappingItem use) {
        KeyMappingItem item = use.copy();
        item.x = x;
        item.y = y;
        item.scale = scale;
        item.localState = localState | use.localState;
        return item;
    }
}
