/*
 * Draws a virtual direction pad and turns a drag on it into press and release messages for four
 * direction keys. A touch-down records the origin and shows the ring. Each move computes an angle
 * and distance from that origin, which choose the held directions, rotate a direction layer and
 * offset the ball. Lifting the finger recenters the ball and releases every held key.
 * updateDirections sends only changes against the four pressed flags, so those flags must match
 * what the session last received. In edit mode touches go to DragHandler instead, and half-screen
 * pads report a cached screen region to a HalfScreenOverlay.
 */
package app.gaming.keyview;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.Input.virtualview.JoyPadBallView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.GameSession;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;

/**
 * 方向键视图
 */
public final class DirectionPadView2 extends FrameLayout
        implements KeyEditableView, View.OnTouchListener, LayoutUtils.TouchTarget, KeyItemView {

    /**
     * Session that receives key input; when it is null, updateDirections sends nothing and leaves
     * the pressed flags as they were.
     */
    public final GameSession keyManager;

    public final View ball;
    public final FrameLayout ring;
    public final FrameLayout directionLayer;
    /**
     * Largest distance in pixels the ball may travel from its centre; handleTouch projects longer
     * drags back onto this circle.
     */
    public final double ballRadius;
    /**
     * Drag distance on each axis below which the pad counts as centred and releases all
     * directions.
     */
    public final int touchSlop;

    public KeyMappingItem keyItem;
    public HalfScreenProvider halfScreenHost;

    /**
     * Key strings passed unchanged to sendInput for each direction; applyItem replaces them for
     * item types 1 and 7.
     */
    public String upKey;
    public String downKey;
    public String leftKey;
    public String rightKey;
    /**
     * Ring background used while editing and set by applyItem; setEdit(false) swaps it back to the
     * plain pad drawable.
     */
    public int activeBackgroundRes;

    public TextView labelUp;
    public TextView labelDown;
    public TextView labelLeft;
    public TextView labelRight;

    /**
     * Last state sent for each direction; updateDirections compares against these so a direction
     * is sent only when it changes.
     */
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    /**
     * Starts as NONE so the first setState call, whether MOVING or IDEL, always takes effect.
     */
    public JoyPadBallView.Status state;
    /**
     * Touch-down point in view coordinates; every move measures its offset from here, not from the
     * view centre.
     */
    public float touchDownX;
    public float touchDownY;

    public DragHandler touchDelegate;
    public boolean editMode;
    /**
     * Cached half-screen region, created lazily by getHalfScreenRect and recomputed only while
     * halfScreenRectDirty is set.
     */
    public Rect halfScreenRect;
    /**
     * Set by applyItem, onSizeChanged and setScale, since the region depends on the item's side
     * and the view's scaled width.
     */
    public boolean halfScreenRectDirty;

    public DirectionPadView2(@NonNull Context ctx) {
        super(ctx, null, 0);
        editMode = false;

        upKey = "87 w";
        downKey = "83 s";
        leftKey = "65 a";
        rightKey = "68 d";
        activeBackgroundRes = R.drawable.gaming_icon_keyselect_directionwheel;

        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        state = JoyPadBallView.Status.NONE;
        touchDownX = 0;
        touchDownY = 0;
        halfScreenRect = null;
        halfScreenRectDirty = true;

        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        keyManager = ActivityUtils.getGameSession(ctx);
        // Ball travel is scaled through LayoutUtils.scaledSize, like the pad size in createJoyPad.
        double v = LayoutUtils.scaledSize(27);
        ballRadius = v;

        // The ring holds the four direction labels at its top, left, bottom and right edges; it
        // stays invisible until a touch-down or edit mode shows it.
        ring = new FrameLayout(ctx);
        ring.setBackgroundResource(R.drawable.gaming_view_float_joy_ball_pad);
        {
            labelUp = new TextView(ctx);
            labelUp.setTextColor(0xFF979797);
            labelUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            ring.addView(labelUp, params);
        }
        {
            labelLeft = new TextView(ctx);
            labelLeft.setTextColor(0xFF979797);
            labelLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
            ring.addView(labelLeft, params);
        }
        {
            labelDown = new TextView(ctx);
            labelDown.setTextColor(0xFF979797);
            labelDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ring.addView(labelDown, params);
        }
        {
            labelRight = new TextView(ctx);
            labelRight.setTextColor(0xFF979797);
            labelRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END);
            ring.addView(labelRight, params);
        }
        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // The ring is inset 8dp from the pad edges and padded 3dp inside, so the labels sit
            // 11dp from the pad edge.
            int s = ActivityUtils.dpToPx(3f);
            int mr = ActivityUtils.dpToPx(8f);
            params.topMargin = mr;
            params.leftMargin = mr;
            params.bottomMargin = mr;
            params.rightMargin = mr;

            addView(ring, params);
            ring.setPadding(s, s, s, s);
            ring.setVisibility(INVISIBLE);
        }

        // Layer holding a 79dp by 26dp view anchored at its top centre; handleTouch rotates the
        // whole layer so that view points along the drag.
        directionLayer = new FrameLayout(ctx);
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int sw = LayoutUtils.dpToPx(57 + 22);
            int sh = LayoutUtils.dpToPx(26);

            addView(directionLayer, params);
            directionLayer.setVisibility(INVISIBLE);

            View activeShaddowView = new View(ctx);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(sw, sh, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            directionLayer.addView(activeShaddowView, p);
        }

        {
            // The ball is added last, so it draws above the ring and direction layer; its margins
            // from the centre hold the drag offset.
            ball = new View(ctx);
            LayoutParams params = new LayoutParams(ActivityUtils.dpToPx(40f), ActivityUtils.dpToPx(40f), Gravity.CENTER);
            addView(ball, params);
        }

        setOnTouchListener(this);
    }

    /**
     * Creates a pad 111 scaled units square, places it by margins derived from the item's x and y,
     * and adds it to parent; an item still has to be bound.
     */
    @NonNull
    public static DirectionPadView2 createJoyPad(@NonNull FrameLayout parent, KeyMappingItem item) {
        int len = LayoutUtils.scaledSize(111);
        DirectionPadView2 jv = new DirectionPadView2(parent.getContext());
        LayoutParams params = new LayoutParams(len, len);
        params.topMargin = LayoutUtils.toTopMargin(item.y, len);
        params.leftMargin = LayoutUtils.toLeftMargin(item.x, len);
        parent.addView(jv, params);
        // Pivot at the centre, so scale or rotation applied to the view stays centred on its
        // placed position.
        jv.setPivotX((float) len / 2f);
        jv.setPivotY((float) len / 2f);
        return jv;
    }

    @Override
    public void forwardTouch(MotionEvent event) {
        // Routes events straight to handleTouch, without the edit-mode and half-screen checks that
        // onTouch applies.
        handleTouch(this, event);
    }

    /**
     * 方向键初始化摇杆视图对象
     *
     * @param it 键值对象
     */
    @NonNull
    @Override
    public KeyEditableView bind(KeyMappingItem it, boolean editable, HalfScreenProvider hostHalfScreen) {
        // Host is stored before applyItem, which notifies the half-screen delegate through it;
        // DragHandler is created before setEdit so edit mode has a drag target.
        keyItem = it;
        halfScreenHost = hostHalfScreen;
        touchDelegate = new DragHandler(it, hostHalfScreen);
        applyItem(it);
        setEdit(editable);
        setScale(it.scale);
        return this;
    }

    @Nullable
    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final boolean applyItem(KeyMappingItem ki) {
        // Only types 1 and 7 are handled; any other item returns false and leaves labels, keys and
        // background unchanged.
        boolean move = ki.oneOfType(1, 7);
        if (move) {
            int t = ki.type();
            // Type 1 gets letter labels and key strings, type 7 arrow glyphs; both set the active
            // ring background, which setEdit(false) later replaces.
            if (t == 1) {
                labelUp.setText("W");
                labelLeft.setText("A");
                labelDown.setText("S");
                labelRight.setText("D");

                upKey = "87 w";
                downKey = "83 s";
                leftKey = "65 a";
                rightKey = "68 d";
                activeBackgroundRes = R.drawable.gaming_icon_keyselect_directionwheel;
                ring.setBackgroundResource(activeBackgroundRes);
            } else if (t == 7) {
                // up down left right
                labelUp.setText("\u2191");
                labelLeft.setText("\u2190");
                labelDown.setText("\u2193");
                labelRight.setText("\u2192");

                upKey = "38 ArrowUp";
                downKey = "40 ArrowDown";
                leftKey = "37 ArrowLeft";
                rightKey = "39 ArrowRight";
                activeBackgroundRes = R.drawable.gaming_icon_keyselect_direction_udlr_wheel;
                ring.setBackgroundResource(activeBackgroundRes);
            }

            // Marked dirty for any handled item, because its half-screen side may have changed.
            halfScreenRectDirty = true;
            if (ki.isHalfScreenControl()) {
                LayoutUtils.placeHalfScreen(this, ki);
            }
            // Lets the overlay refresh its entry for this key after the labels and keys change.
            if (halfScreenHost != null && halfScreenHost.getHalfScreenDelegate() != null) {
                (((HalfScreenOverlay) halfScreenHost.getHalfScreenDelegate())).updateKey(this);
            }
        }
        return move;
    }

    @Override
    public Rect getHalfScreenRect() {
        // Returns null for pads that are not half-screen controls, so callers must handle null.
        if (keyItem == null || !keyItem.isHalfScreenControl()) {
            return null;
        }
        // null优化：避免频繁创建Rect
        if (null == halfScreenRect) {
            halfScreenRect = new Rect();
        }
        if (null != keyItem && null != halfScreenRect) {
            // 缓存结果，标记失效时才重新计算
            if (halfScreenRectDirty) {
                // Example with screenWidth 2000 and scaled width 300: the left side gives 0,0 to
                // 1150 and full height, reaching half the pad width past the centre; the right
                // side starts at 850. An item on neither side keeps the earlier bounds, which are
                // empty on first use.
                halfScreenRectDirty = false;
                if (keyItem.isLeftHalfScreen()) {
                    halfScreenRect.set(0, 0, LayoutUtils.screenWidth / 2 + (int) LayoutUtils.scaledWidth(this) / 2, LayoutUtils.screenHeight);
                } else if (keyItem.isRightHalfScreen()) {
                    halfScreenRect.set(LayoutUtils.screenWidth / 2 - (int) LayoutUtils.scaledWidth(this) / 2, 0, LayoutUtils.screenWidth, LayoutUtils.screenHeight);
                }
            }
        }
        return halfScreenRect;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaves the overlay untouched unless this pad is a half-screen control with a live
        // delegate.
        if (null == keyItem || !keyItem.isHalfScreenControl() || halfScreenHost == null || halfScreenHost.getHalfScreenDelegate() == null) {
            return;
        }
        HalfScreenOverlay ds = (HalfScreenOverlay) halfScreenHost.getHalfScreenDelegate();
        // Drops this pad from the overlay's key collection; the panels are redrawn only when it
        // was the active key.
        ds.halfScreenKeys.remove(this);
        // 方向键被移除，只刷新
        if (this == ds.activeKey) {
            ds.invalidatePanels();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change alters the scaled width used for the half-screen region.
        halfScreenRectDirty = true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // 移动模式
        if (editMode && touchDelegate != null) {
            touchDelegate.handleDrag(v, event);
            return true;
        }
        // 半屏控制时不在此处理
        if (null != keyItem && keyItem.isHalfScreenControl()) {
            // Half-screen pads return false, leaving the event unconsumed by this view.
            return false;
        }
        // 通常模式
        return handleTouch(v, event);
    }

    @Override
    public final void setEdit(boolean v) {
        editMode = v;
        if (null == ring || null == ball) {
            return;
        }
        // 移动模式开启
        if (v) {
            ring.setBackgroundResource(activeBackgroundRes);
            for (int i = 0; i < ring.getChildCount(); ++i) {
                View child = ring.getChildAt(i);
                child.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
            }
            ball.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
            ring.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
        // 恢复原样
        else {
            ring.setBackgroundResource(R.drawable.gaming_view_float_joy_ball_pad);
            for (int i = 0; i < ring.getChildCount(); ++i) {
                View child = ring.getChildAt(i);
                child.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
            }
            ball.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
            ring.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setScale(int percentage) {
        // Marked dirty before applyScale changes the scaled width read by getHalfScreenRect; the
        // percentage is also written back into the item.
        halfScreenRectDirty = true;
        ActivityUtils.applyScale(this, percentage);
        if (null != keyItem) {
            keyItem.scale = percentage;
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        if (null != ring) {
            // Only the ring's selected state changes here; the same flag is reported to the
            // half-screen overlay as this key's active state.
            ring.setSelected(selected);
        }
        if (halfScreenHost != null && null != halfScreenHost.getHalfScreenDelegate()) {
            (((HalfScreenOverlay) halfScreenHost.getHalfScreenDelegate())).setActiveKey(this, selected);
        }
    }

    public final boolean handleTouch(View view, MotionEvent event) {
        final float sx = event.getX();
        final float sy = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down records the origin, gives touch feedback and shows the ring through MOVING;
                // no key is sent until a move leaves the slop square.
                touchDownX = sx;
                touchDownY = sy;
                LayoutUtils.performFeedback(view);
                setState(JoyPadBallView.Status.MOVING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                // Any end of the gesture recenters the ball through IDEL and releases every held
                // direction.
                setState(JoyPadBallView.Status.IDEL);
                updateDirections(false, false, false, false);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (ball.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    double dx = sx - touchDownX;
                    double dy = sy - touchDownY;
                    // 垂直拖动时 atan 的极限值为 ±π/2
                    double radian = dx == 0 ? (dy > 0 ? Math.PI / 2 : -Math.PI / 2) : Math.atan(dy / dx);
                    double degree = Math.toDegrees(radian);

                    // Inside the slop square the direction layer hides and all keys release, but
                    // the ball still follows the finger below.
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        directionLayer.setVisibility(INVISIBLE);
                        updateDirections(false, false, false, false);
                    } else {
                        // Turns the angle into degrees clockwise from straight up, in (-180, 180]:
                        // up 0, right 90, down 180, left -90. Example: dx=30, dy=-30 gives
                        // atan(-1) = -45, plus 90 = 45, up-right.
                        degree = dx < 0 ? degree - 90 : degree + 90;
                        directionLayer.setVisibility(VISIBLE);
                        directionLayer.setRotation((float) degree);

                        // Adding 202.5 maps each direction to a 135-degree band, and neighbouring
                        // bands overlap by 45 degrees. That yields eight 45-degree sectors: one
                        // key near each axis and two on the diagonals. Example: 45 becomes 247.5,
                        // inside both up (135..270) and right (225..360).
                        degree += 180 + 22.5;
                        // Down wraps past 360, hence two comparisons: straight down, 180, becomes
                        // 382.5.
                        boolean down = degree > 315 || degree <= 90;
                        boolean left = degree > 45 && degree <= 180;
                        boolean up = degree > 135 && degree <= 270;
                        boolean right = degree > 225 && degree <= 360;

                        updateDirections(down, left, up, right);
                    }

                    // Offsets longer than ballRadius are projected onto that circle. cos of an
                    // atan angle is never negative, so the sign of dx is reapplied, and the
                    // clamped dx keeps that sign for dy. Example: dx=-40, dy=0 with radius 27
                    // gives dx=-27, dy=0.
                    if ((dx * dx + dy * dy) > (ballRadius * ballRadius)) {
                        dx = (dx < 0) ? -Math.cos(radian) * ballRadius : Math.cos(radian) * ballRadius;
                        dy = (dx < 0) ? -Math.sin(radian) * ballRadius : Math.sin(radian) * ballRadius;
                    }
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ball.getLayoutParams();
                    // Margins on the centred ball shift it by the offset, truncated to whole
                    // pixels.
                    p.leftMargin = (int) dx;
                    p.topMargin = (int) dy;
                    ball.setLayoutParams(p);
                    return true;
                }
                // Reached only when the ball's params are not FrameLayout params; handled like a
                // release.
                setState(JoyPadBallView.Status.IDEL);
                updateDirections(false, false, false, false);
                return true;
        }
        // Other actions, such as a second pointer going down or up, are not consumed.
        return false;
    }

    /**
     * Sends 104 for each direction that becomes held and 105 for each that is let go, in the order
     * down, left, up, right, then stores the new flags. Example: moving from up to up-right sends
     * only 104 for rightKey.
     */
    public final void updateDirections(boolean down, boolean left, boolean up, boolean right) {
        GameSession handle = keyManager;
        if (handle == null) {
            return;
        }
        // All messages in one call share the current flags from LayoutUtils.keyInput.
        int flag = LayoutUtils.keyInput.flags;
        if (downPressed != down) {
            handle.sendInput(down ? 104 : 105, downKey, flag);
        }
        if (leftPressed != left) {
            handle.sendInput(left ? 104 : 105, leftKey, flag);
        }
        if (upPressed != up) {
            handle.sendInput(up ? 104 : 105, upKey, flag);
        }
        if (rightPressed != right) {
            handle.sendInput(right ? 104 : 105, rightKey, flag);
        }

        downPressed = down;
        leftPressed = left;
        upPressed = up;
        rightPressed = right;
    }

    public final void setState(JoyPadBallView.Status newStatus) {
        // A repeated status is ignored, so IDEL after IDEL does not rebuild the ball's params.
        if (state.equals(newStatus)) {
            return;
        }
        state = newStatus;
        switch (state) {
            case IDEL: {
                // New params with centre gravity and no margins put the ball back in the middle,
                // sized at 42 scaled units.
                ball.setLayoutParams(new FrameLayout.LayoutParams(LayoutUtils.scaledSize(42), LayoutUtils.scaledSize(42), Gravity.CENTER));
                ring.setVisibility(View.INVISIBLE);
                directionLayer.setVisibility(View.INVISIBLE);
                break;
            }

            case MOVING: {
                ring.setVisibility(View.VISIBLE);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
