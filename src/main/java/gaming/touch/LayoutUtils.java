/*
 * Shared static state and helpers for the game screen's input layer. The video bounds (left, top,
 * width, height) drive toRemoteX/Y, clampX and the margin helpers, which fall back to
 * screenWidth/screenHeight while width or height is still zero. The nested KeyInput, Keyboard and
 * Mouse singletons turn mapped keys, on-screen keys and mouse actions into GameSession.sendInput
 * lines, and Cache batches key views whose layouts still need requesting. Label styling and haptic
 * feedback read the static settings.
 */
package gaming.touch;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.GameSession;
import common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and touch helpers of the game screen: where the video sits (left/top/width/height, set
 * on each layout pass), mapping local points to the remote screen, key placement, label styles
 * and the input lines for keys and mouse.
 */
public final class LayoutUtils {
    /** Remote absolute coordinates run 0..REMOTE_RANGE across the video on each axis. */
    public static final int REMOTE_RANGE = 65535;
    /** The game screen's landscape size in pixels, seeded from the first layout (0 = unknown). */
    public static int screenWidth;
    public static int screenHeight;
    /** Bounds of the video view on screen. */
    public static int left;
    public static int top;
    public static int width;
    public static int height;
    /** Mouse speed factor (menu seek bar), haptic feedback on key presses. */
    public static float mouseSensitivity = 1f;
    public static boolean hapticFeedback = true;
    /** Touch moves the cursor to the touched point: the game draws its own cursor (plan setting). */
    public static boolean absMode;
    /** Local soft cursor for a physical mouse. */
    public static boolean softCursorEnabled;
    public static boolean softCursorReady;
    public static String cursorImage;
    public static float maxY = Float.MAX_VALUE;
    public static final Cache cache = new Cache();
    public static final KeyInput keyInput = new KeyInput();
    public static final Keyboard keyboard = new Keyboard();
    public static final Mouse mouse = new Mouse();

    private LayoutUtils() {
    }

    /** A key view that owns a half of the screen. */
    public interface TouchTarget {
        Rect getHalfScreenRect();
    }

    /** Key views waiting for their layout to be applied. */
    public static final class Cache {
        public final List<View> pendingViews = new ArrayList<>();

        /**
         * Iterates over a copy so that a view changing pendingViews during requestLayout cannot
         * break the loop; everything is cleared afterwards, including views added meanwhile.
         */
        public void flush() {
            for (View v : new ArrayList<>(pendingViews)) {
                v.requestLayout();
            }
            pendingViews.clear();
        }
    }

    /** Mapped keys: 104 press, 105 release, "op name flags"; a combo key sends each of its keys. */
    public static final class KeyInput {
        /**
         * Sent unchanged as the last field of every mapped-key line.
         */
        public int flags;

        public void press(KeyMappingItem item, GameSession session) {
            send(104, item, session);
        }

        public void release(KeyMappingItem item, GameSession session) {
            send(105, item, session);
        }

        /**
         * A null item or session sends nothing. With sub-keys, each sub-key gets op, or, when
         * isSendInOrder is set, a full tap (104 then 105) on both the press and the release call.
         * Without sub-keys the item's own name is sent, and nothing at all when it has no name.
         */
        void send(int op, KeyMappingItem item, GameSession session) {
            if (item == null || session == null) {
                return;
            }
            if (item.keys != null && !item.keys.isEmpty()) {
                for (KeyMappingItem key : item.keys) {
                    if (item.isSendInOrder()) {
                        session.sendInput(104, key.name, flags);
                        session.sendInput(105, key.name, flags);
                    } else {
                        session.sendInput(op, key.name, flags);
                    }
                }
            } else if (item.name != null) {
                session.sendInput(op, item.name, flags);
            }
        }

        /**
         * Forwards op, mode and the two deltas as one line; a null session is ignored.
         */
        public void sendMotion(GameSession session, int op, int mode, int dx, int dy) {
            if (session != null) {
                session.sendInput(op, mode, dx, dy);
            }
        }
    }

    /** On-screen keyboard keys: "104 code name state", released with state releaseState. */
    public static final class Keyboard {
        public int releaseState = 0;

        /**
         * Requires a non-null session, which is not checked here.
         */
        public void keyDown(int keyCode, String keyName, int keyState, GameSession session) {
            session.sendInput(104, keyCode, keyName, keyState);
        }
    }

    /** Mouse lines: 100 press, 101 release, 102 move: "op button|mode a b c". */
    public static final class Mouse {
        /**
         * The op picks the line, so release simply delegates here with its own op.
         */
        public void press(GameSession session, int op, int button, int mode, int x, int y) {
            if (session != null) {
                session.sendInput(op, button, mode, x, y);
            }
        }

        public void release(GameSession session, int op, int button, int mode, int x, int y) {
            press(session, op, button, mode, x, y);
        }

        public void move(GameSession session, int op, int mode, int x, int y) {
            if (session != null) {
                session.sendInput(op, mode, x, y);
            }
        }
    }

    /**
     * Video width once laid out, else the screen width; 0 when both are unknown, which the mapping
     * helpers treat as no area.
     */
    static int viewWidth() {
        return width > 0 ? width : screenWidth;
    }

    static int viewHeight() {
        return height > 0 ? height : screenHeight;
    }

    /** A point on screen to the remote axis (0..REMOTE_RANGE), clamped to the video. */
    public static int toRemoteX(float x) {
        int w = viewWidth();
        return w <= 0 ? 0 : (int) Math.round(Math.max(0, Math.min(1, (x - left) / w)) * REMOTE_RANGE);
    }

    /**
     * Same as toRemoteX on the vertical axis, measured from top.
     */
    public static int toRemoteY(float y) {
        int h = viewHeight();
        return h <= 0 ? 0 : (int) Math.round(Math.max(0, Math.min(1, (y - top) / h)) * REMOTE_RANGE);
    }

    public static int mapX(float x) {
        return toRemoteX(x);
    }

    public static int mapY(float y) {
        return toRemoteY(y);
    }

    /** A relative move in pixels, times the mouse sensitivity. */
    public static int scaleDeltaX(double dx) {
        return (int) Math.round(dx * mouseSensitivity);
    }

    public static int scaleDeltaY(double dy) {
        return (int) Math.round(dy * mouseSensitivity);
    }

    public static int relX(double dx) {
        return scaleDeltaX(dx);
    }

    public static int relY(double dy) {
        return scaleDeltaY(dy);
    }

    /**
     * Rounds to the nearest whole number, with halves going upward.
     */
    public static int encode(double value) {
        return (int) Math.round(value);
    }

    /**
     * Keeps x within 0..video width; while no width is known, positive values pass through
     * uncapped.
     */
    public static float clampX(float x) {
        int w = viewWidth();
        return x < 0 ? 0 : w > 0 ? Math.min(x, w) : x;
    }

    /** Left margin that centres a view of this size on x (a fraction of the screen width). */
    public static int toLeftMargin(float x, int size) {
        return Math.round(x * viewWidth() - size / 2f);
    }

    /**
     * Same as toLeftMargin on the vertical axis, using the view height.
     */
    public static int toTopMargin(float y, int size) {
        return Math.round(y * viewHeight() - size / 2f);
    }

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dpToPxInt(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int scaledSize(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Measured width once laid out, otherwise the width from the layout params (which can be a
     * negative MATCH_PARENT or WRAP_CONTENT constant), else 0.
     */
    public static float scaledWidth(View view) {
        return view.getWidth() > 0 ? view.getWidth() : view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
    }

    /**
     * Radius of the circle that fits inside the view.
     */
    public static float getViewRadius(View view) {
        return Math.min(view.getWidth(), view.getHeight()) / 2f;
    }

    /** Label text size in sp: smaller for longer labels. */
    public static float getTextSize(CharSequence text, boolean sub) {
        int len = text == null ? 0 : text.length();
        float size = len <= 1 ? 16 : len <= 3 ? 13 : 10;
        return sub ? size * 0.7f : size;
    }

    /**
     * The main label shrinks to 85% when a sub-label is present, and a pressed label drops to 60%
     * opacity.
     */
    public static void styleLabel(TextView label, boolean pressed, boolean hasSub) {
        if (label == null) {
            return;
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(label.getText(), false) * (hasSub ? 0.85f : 1f));
        label.setAlpha(pressed ? 0.6f : 1f);
    }

    public static void styleSubLabel(TextView label, boolean pressed) {
        if (label == null) {
            return;
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(label.getText(), true));
        label.setAlpha(pressed ? 0.6f : 1f);
    }

    /**
     * Vibrates only while hapticFeedback is on.
     */
    public static void performFeedback(View view) {
        if (hapticFeedback && view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** Moves a half-screen key view to the middle of its half. */
    public static void placeHalfScreen(View view, KeyMappingItem item) {
        // Only x changes; y stays where the mapping put it.
        item.x = item.isLeftHalfScreen() ? 0.25f : 0.75f;
        updateLayout(view, item);
    }

    /** Re-applies the item's position to its view's margins. */
    public static void updateLayout(Object target, KeyMappingItem item) {
        // Non-View targets and parents without margin params are left unchanged.
        if (!(target instanceof View)) {
            return;
        }
        View view = (View) target;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            // An explicit size in the params wins; MATCH_PARENT and WRAP_CONTENT are negative, so
            // the measured size is used for them.
            int w = lp.width > 0 ? lp.width : view.getWidth();
            int h = lp.height > 0 ? lp.height : view.getHeight();
            mp.leftMargin = toLeftMargin(item.x, w);
            mp.topMargin = toTopMargin(item.y, h);
            // Setting the params back requests a new layout so the new margins take effect.
            view.setLayoutParams(mp);
        }
    }
}
