/*
 * Builds the key-picking overlay. Static entry points turn an editor's arguments into a
 * SelectRequest posted on EventBusHolder.bus. show(View) reads the public request field to choose
 * the key set, and falls back to keyboard keys when it is null. KeyPager turns the static name
 * tables into pages of KeyMappingItem, with one grid and one tab per page. A tapped cell passes a
 * copy of its key to select. While combine mode is on, select collects the key into CombinePanel,
 * up to three keys. Otherwise it hands the key to request.listener and hides the overlay.
 * CombinePanel's done button merges its keys into one item and sends it back through select.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.ArrayList;

import app.event.EventBusHolder;
import app.mobile.menu.MenuPageChangeListener;
import gaming.touch.ActivityUtils;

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

    /**
     * Receives the picked key: either a grid key's copy or the item built by the combo panel's
     * done button.
     */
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

    /**
     * show reads this field to pick the key set. When it is null, select still closes the picker
     * but passes the key to no one.
     */
    public SelectRequest request;
    public TextView titleView;
    /**
     * The panel's view fields start out null, and every panel method null-checks them, so the key
     * list works even with no bar views attached.
     */
    public final CombinePanel combinePanel = new CombinePanel();
    public final KeyPager keyPager;

    /** Keyboard pages: letters; digits and F keys; other keys (names as KeyEvent names the key codes, "KEYCODE_" left out). */
    static final String[][] KEYBOARD_PAGES = {
            "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z".split(" "),
            "1 2 3 4 5 6 7 8 9 0 F1 F2 F3 F4 F5 F6 F7 F8 F9 F10 F11 F12".split(" "),
            ("ESCAPE TAB CAPS_LOCK SHIFT_LEFT CTRL_LEFT ALT_LEFT SPACE ENTER DEL FORWARD_DEL INSERT MOVE_HOME MOVE_END"
                    + " PAGE_UP PAGE_DOWN DPAD_UP DPAD_DOWN DPAD_LEFT DPAD_RIGHT GRAVE MINUS EQUALS LEFT_BRACKET RIGHT_BRACKET"
                    + " BACKSLASH SEMICOLON APOSTROPHE COMMA PERIOD SLASH").split(" ")};
    /**
     * These titles are matched to KEYBOARD_PAGES by index, because bind pairs page p with title p.
     * Adding a page without adding a title here makes bind throw ArrayIndexOutOfBoundsException.
     */
    static final int[] KEYBOARD_TITLES = {R.string.gaming_key_selector_letters, R.string.gaming_key_selector_digits,
            R.string.gaming_key_selector_others};
    /** The gamepad buttons (type 10), one page. */
    static final String[] GAME_PAD_BUTTONS = {"button_a", "button_b", "button_x", "button_y", "button_lb", "button_rb",
            "button_lt", "button_rt", "button_back", "button_start"};

    /** A picked key: a new key placed in the middle of the game view. */
    static KeyMappingItem key(int type, String name) {
        // Each call creates a fresh item. This builds type 0 keyboard keys and type 10 gamepad
        // buttons, and onDoneClick also uses it for the type 15 combined key, whose name stays
        // null.
        KeyMappingItem key = new KeyMappingItem();
        key.type = type;
        key.name = name;
        key.x = key.y = 0.5f;
        return key;
    }

    /**
     * The picker's pages of keys under a row of tabs (gamepad buttons, else keyboard keys); a tab or a swipe turns
     * the page, and a tap on a key picks it.
     */
    public final class KeyPager extends PagerAdapter {
        public final ViewPager pager;
        public final LinearLayout tabs;
        public final ArrayList<KeyMappingItem[]> pages = new ArrayList<>();
        public Status status;

        /**
         * Adds the tab row and the pager straight into the enclosing KeySelectorView. The tabs are
         * 36 dp tall at 88 dp from the top, and the pager starts at 124 dp = 88 + 36, just below
         * them. Changing either margin means changing the other.
         */
        KeyPager(Context context) {
            tabs = new LinearLayout(context);
            LayoutParams tabsLp = new LayoutParams(LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(36));
            tabsLp.topMargin = ActivityUtils.dpToPx(88);
            addView(tabs, tabsLp);
            pager = new ViewPager(context);
            LayoutParams pagerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pagerLp.topMargin = ActivityUtils.dpToPx(124);
            addView(pager, pagerLp);
            pager.addOnPageChangeListener(new MenuPageChangeListener(this));
        }

        /** Shows the pages of this key set from the first one. */
        public void bind(Status status) {
            // Anything but GAME_PAD, including IDLE and null, maps to the keyboard set.
            if (status != Status.GAME_PAD) status = Status.KEYBOARD;
            // Pages and tabs are rebuilt only when the key set changes. Binding the same set again
            // keeps them and just returns to page 0.
            if (status != this.status) {
                this.status = status;
                pages.clear();
                tabs.removeAllViews();
                if (status == Status.GAME_PAD) {
                    KeyMappingItem[] buttons = new KeyMappingItem[GAME_PAD_BUTTONS.length];
                    // Ten gamepad buttons fill exactly one row of the 10-column grid.
                    for (int i = 0; i < buttons.length; i++) buttons[i] = key(10, GAME_PAD_BUTTONS[i]);
                    addPage(R.string.gaming_key_selector_game_pad, buttons);
                } else {
                    for (int p = 0; p < KEYBOARD_PAGES.length; p++) {
                        KeyMappingItem[] keys = new KeyMappingItem[KEYBOARD_PAGES[p].length];
                        for (int i = 0; i < keys.length; i++) {
                            // For example, page 1 yields 22 keys (10 digits and 12 F keys), laid
                            // out as grid rows of 10, 10 and 2.
                            keys[i] = key(0, KEYBOARD_PAGES[p][i]);
                        }
                        addPage(KEYBOARD_TITLES[p], keys);
                    }
                }
                // Setting the adapter again makes the pager discard its old page views and build
                // new ones from the rebuilt pages list.
                pager.setAdapter(this);
            }
            // selectPage is called directly, so the tab styling is right even when the pager was
            // already on page 0.
            pager.setCurrentItem(0, false);
            selectPage(0);
        }

        void addPage(int title, KeyMappingItem[] keys) {
            // The index is taken before the add, so it is this page's position. Tabs and pages
            // always grow together, which keeps tab i matched to page i.
            int index = pages.size();
            pages.add(keys);
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            // Width 0 with weight 1 shares the row equally: three keyboard tabs take a third each,
            // and the single gamepad tab takes the whole row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        /** The tab of the shown page stands out. */
        public void selectPage(int position) {
            // Exactly one tab is highlighted. A position outside 0 to count-1 leaves every tab
            // grey.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView tab = (TextView) tabs.getChildAt(i);
                tab.setSelected(i == position);
                tab.setTextColor(i == position ? Color.WHITE : Color.GRAY);
                tab.setBackgroundColor(i == position ? 0xFF505050 : Color.TRANSPARENT);
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout grid = new GridLayout(container.getContext());
            // With 10 columns, the 26 letters take rows of 10, 10 and 6, and the 30 other keys
            // take three full rows.
            grid.setColumnCount(10);
            for (KeyMappingItem key : pages.get(position)) {
                TextView button = new TextView(container.getContext());
                button.setText(ActivityUtils.getKeyLabel(key));
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(0xFF404040);
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(v -> select(key.copy()));
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = ActivityUtils.dpToPx(72);
                lp.height = ActivityUtils.dpToPx(40);
                // The margins are raw pixels (4 px), unlike the dp-converted sizes above.
                lp.setMargins(4, 4, 4, 4);
                grid.addView(button, lp);
            }
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** The combo-key bar: up to three picked keys in slots, sent as one combined key on done. */
    public final class CombinePanel {
        public View container;
        public PlaceHolderKeyView key1View;
        public PlaceHolderKeyView key2View;
        public PlaceHolderKeyView key3View;
        public Button doneButton;
        public boolean combineMode;
        /**
         * Keys are kept in slot order, and select caps the list at three to match the three slot
         * views.
         */
        public final ArrayList<KeyMappingItem> keys = new ArrayList<>();

        public void applyCombineMode(boolean combine) {
            combineMode = combine;
            // combineMode changes even when container is null, so select starts or stops
            // collecting keys either way.
            if (container != null) container.setVisibility(combine ? VISIBLE : GONE);
        }

        public void refreshKeys() {
            // Slot i shows keys[i], and slots past the end of the list get null. For example, two
            // keys leave key3View with null.
            PlaceHolderKeyView[] slots = {key1View, key2View, key3View};
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) slots[i].set(i < keys.size() ? keys.get(i) : null);
            }
            // Done is enabled only with at least one key, matching the empty check in onDoneClick.
            if (doneButton != null) doneButton.setEnabled(!keys.isEmpty());
        }

        void remove(int index) {
            // Removing a key shifts the later keys down, so deleting slot 1 of three moves the
            // third key into slot 2. An index past the list only refreshes the slots.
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
                // The combined key's keys list is a new ArrayList holding the current keys, so
                // later edits to the panel's list do not change it.
                combined = key(15, null);
                combined.keys = new ArrayList<>(keys);
            }
            // Combine mode must be off before select is called. Otherwise select would store the
            // combined item as one more slot key instead of sending it to the listener.
            combineMode = false;
            select(combined);
        }
    }

    /**
     * Being clickable, the overlay consumes taps on its background instead of letting them reach
     * views beneath. The 0xE6 alpha makes the background mostly opaque.
     */
    public KeySelectorView(Context context) {
        super(context);
        setBackgroundColor(0xE6202020);
        setClickable(true);
        keyPager = new KeyPager(context);
    }

    public static void show(KeyListener listener, Status status, boolean combinable) {
        request(listener, status, null, combinable, null);
    }

    public static void showAddKey(KeyListener listener, Status status, boolean combinable) {
        request(listener, status, null, combinable, null);
    }

    public static void showReplaceKey(KeyListener listener, Status status, SpannableStringBuilder title,
                                      boolean combinable, KeyMappingItem item) {
        // This is the only entry point that passes a title and the item being replaced.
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
        // Every show re-binds, which returns the pager to its first page even when the key set has
        // not changed.
        keyPager.bind(request == null ? Status.KEYBOARD : request.status);
        setVisibility(VISIBLE);
        // bringToFront keeps the picker above sibling views added after it.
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
        // In combine mode a fourth key is dropped, but the slots are still refreshed.
        if (combinePanel.combineMode) {
            if (combinePanel.keys.size() < 3) combinePanel.keys.add(key);
            combinePanel.refreshKeys();
            return;
        }
        // With no request or no listener, the key goes nowhere and the picker simply closes.
        if (request != null && request.listener != null) {
            request.listener.onKey(key);
        }
        hide();
    }
}
