package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.ArrayList;

import app.event.EventBusHolder;

/**
 * The in-game key picker. Editors ask for a key with {@link #show}, {@link #showAddKey} or
 * {@link #showReplaceKey}: a {@link SelectRequest} goes on the bus ("on select key"), the menu
 * shows this view, and the picked key goes back to the request's listener.
 */
public class KeySelectorView extends FrameLayout {
    /** Which key set is edited: none, keyboard keys or gamepad buttons. */
    public enum Status {
        IDLE, KEYBOARD, GAME_PAD
    }

    public interface KeyListener {
        void onKey(KeyMappingItem key);
    }

    /** A request to pick a key (combinable: combo keys may be built; editItem: the key replaced). */
    public static final class SelectRequest {
        public KeyListener listener;
        public Status status;
        public SpannableStringBuilder title;
        public boolean combinable;
        public KeyMappingItem editItem;
        public View anchor;
    }

    public SelectRequest request;
    public TextView titleView;
    public final CombinePanel combinePanel = new CombinePanel();

    /** The combo-key bar: up to three picked keys in slots, sent as one combined key on done. */
    public final class CombinePanel {
        public View container;
        public PlaceHolderKeyView key1View;
        public PlaceHolderKeyView key2View;
        public PlaceHolderKeyView key3View;
        public Button doneButton;
        public boolean combineMode;
        public final ArrayList<KeyMappingItem> keys = new ArrayList<>();

        public void applyCombineMode(boolean combine) {
            combineMode = combine;
            if (container != null) container.setVisibility(combine ? VISIBLE : GONE);
        }

        public void refreshKeys() {
            PlaceHolderKeyView[] slots = {key1View, key2View, key3View};
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) slots[i].set(i < keys.size() ? keys.get(i) : null);
            }
            if (doneButton != null) doneButton.setEnabled(!keys.isEmpty());
        }

        void remove(int index) {
            if (index < keys.size()) keys.remove(index);
            refreshKeys();
        }

        public void onKey1Delete(View key) {
            remove(0);
        }

        public void onKey2Delete(View key) {
            remove(1);
        }

        public void onKey3Delete(View key) {
            remove(2);
        }

        public void onCleanClick(View v) {
            keys.clear();
            refreshKeys();
        }

        /** One key goes out as itself; several as a combined key holding them. */
        public void onDoneClick(View v) {
            if (keys.isEmpty()) return;
            KeyMappingItem combined = keys.get(0);
            if (keys.size() > 1) {
                combined = new KeyMappingItem();
                combined.keys = new ArrayList<>(keys);
            }
            combineMode = false;
            select(combined);
        }
    }

    public KeySelectorView(Context context) {
        super(context);
    }

    public static void show(KeyListener listener, Status status, boolean combinable) {
        request(listener, status, null, combinable, null);
    }

    public static void showAddKey(KeyListener listener, Status status, boolean combinable) {
        request(listener, status, null, combinable, null);
    }

    public static void showReplaceKey(KeyListener listener, Status status, SpannableStringBuilder title,
                                      boolean combinable, KeyMappingItem item) {
        request(listener, status, title, combinable, item);
    }

    static void request(KeyListener listener, Status status, SpannableStringBuilder title, boolean combinable,
                        KeyMappingItem item) {
        SelectRequest request = new SelectRequest();
        request.listener = listener;
        request.status = status;
        request.title = title;
        request.combinable = combinable;
        request.editItem = item;
        EventBusHolder.bus.post(request);
    }

    public void show(View anchor) {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void onCloseClick(View v) {
        hide();
    }

    /** The user picked a key: it goes to the request's listener and the picker closes. */
    public void select(KeyMappingItem key) {
        if (combinePanel.combineMode) {
            if (combinePanel.keys.size() < 3) combinePanel.keys.add(key);
            combinePanel.refreshKeys();
            return;
        }
        if (request != null && request.listener != null) {
            request.listener.onKey(key);
        }
        hide();
    }
}
