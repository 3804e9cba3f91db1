/*
 * Adds two invisible panels, each half the parent's width, that cover the left and right halves of
 * the screen, and tracks which keys are half-screen controls. When `enabled` is false and such
 * keys exist, a finger that lands on a panel picks the last registered key for that side, moves it
 * under the finger and forwards the whole gesture to it. When the flag is set, the panel for the
 * active key's side draws a dim layer with centred tip text, and any running drag is cancelled.
 * The inner panels read halfScreenKeys, activeKey and enabled directly from the outer object.
 */
package app.gaming.keyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;

import java.util.ArrayList;

public class HalfScreenOverlay implements HalfScreenDelegate {

    public final HalfScreenPanel leftPanel, rightPanel;
    public boolean enabled = false;
    /**
     * Keys whose items are half-screen controls, in the order they were registered; touch lookup
     * scans from the end.
     */
    public final ArrayList<KeyItemView> halfScreenKeys = new ArrayList<>();
    public KeyItemView activeKey; // 当前激活的半屏按键

    public HalfScreenOverlay(@NonNull final FrameLayout parent) {
        leftPanel = createPanel(parent, true);
        rightPanel = createPanel(parent, false);
    }

    public final HalfScreenPanel createPanel(@NonNull final FrameLayout parent, boolean left) {
        final HalfScreenPanel panel = new HalfScreenPanel(parent.getContext());
        // The panel's DragState defaults to left, so the side is set here right after
        // construction.
        panel.dragState.leftSide = left;
        // WRAP_CONTENT width and MATCH_PARENT height; onMeasure below turns the width into half of
        // what the parent offers.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -1);
        params.gravity = left ? Gravity.START : Gravity.END;
        parent.addView(panel, params);
        return panel;
    }

    public final boolean isHalfScreenActive() {
        // The attached-window check stops a key that has been removed from the layout from keeping
        // an overlay on screen.
        return enabled && activeKey != null
                && activeKey.get() != null && activeKey.get().isHalfScreenControl()
                && androidx.core.view.ViewCompat.isAttachedToWindow(activeKey.getView());
    }

    public final void invalidatePanels() {
        leftPanel.invalidate();
        rightPanel.invalidate();
    }

    /**
     * Call whenever a key's item may have changed; it adds the key once, drops it if it is no
     * longer half-screen, and repaints only when the key is the active one, since only that key
     * affects drawing.
     */
    public void updateKey(final KeyItemView key) {
        final KeyMappingItem item = key.get();
        boolean halfScreen = item != null && item.isHalfScreenControl();
        if (halfScreen) {
            if (!halfScreenKeys.contains(key)) {
                halfScreenKeys.add(key);
            }
            if (key == activeKey) {
                invalidatePanels();
            }
        } else {
            halfScreenKeys.remove(key);
            if (key == activeKey) {
                invalidatePanels();
            }
        }
    }

    public void setActiveKey(KeyItemView key, boolean activeFlag) {
        if (activeFlag) {
            activeKey = key;
        } else if (activeKey == key) {
            activeKey = null;
        }
        invalidatePanels();
    }


    /**
     * Per-panel state: which side the panel covers and the key currently being moved by a touch on
     * it, or null.
     */
    public static class DragState {

        public boolean leftSide;
        public KeyItemView draggingKey;

        public DragState(boolean leftSide) {
            this.leftSide = leftSide;
        }
    }

    public class HalfScreenPanel extends View {

        public final DragState dragState = new DragState(true);
        public final Paint backgroundPaint;
        public final TextPaint textPaint;
        public final SpannableStringBuilder tipText;
        /**
         * Cached text layout, rebuilt in onDraw only when the panel width changes.
         */
        public Layout layout;

        public HalfScreenPanel(Context context) {
            super(context, null, 0);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            backgroundPaint.setColor(0x80000000);

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(ActivityUtils.scaledTextSize(11.3f));
            textPaint.setColor(0xFFFFFFFF);
            tipText = ActivityUtils.getStyledText(R.string.gaming_half_screen_edit_tip, 3, 9);
        }

        /**
         * Puts the dragged key back at the position its item stores and ends the drag; the margins
         * come from item.x and item.y using the view's current size, undoing the move made on
         * ACTION_DOWN.
         */
        public final void detachKey(DragState dragState) {
            if (dragState.draggingKey == null) {
                return;
            }
            View view = dragState.draggingKey.getView();
            KeyMappingItem item = dragState.draggingKey.get();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams && item != null) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.leftMargin = LayoutUtils.toLeftMargin(item.x, view.getWidth());
                marginParams.topMargin = LayoutUtils.toTopMargin(item.y, view.getHeight());
                view.setLayoutParams(marginParams);
            }
            dragState.draggingKey = null;
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // Only the panel on the active key's side draws; the other panel stays transparent.
            if (!isHalfScreenActive()
                    || activeKey.get().isLeftHalfScreen() != dragState.leftSide // 激活的半屏按键不是当前半屏区域的
            ) {
                return;
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

            if (layout == null || layout.getWidth() != getWidth()) {
                layout = new DynamicLayout(tipText, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.15F, 0, false);
            }
            Layout l = layout;
            canvas.save();
            // Centres the text block vertically, e.g. a 720px-tall panel and 60px of text give an
            // offset of 330.
            canvas.translate(0, (getHeight() - l.getHeight()) / 2f);
            l.draw(canvas);
            canvas.restore();

        }

        @Override
        @SuppressWarnings("SuspiciousNameCombination")
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // Any bounded width becomes exactly half, e.g. 1920 gives 960; UNSPECIFIED is passed
            // through unchanged.
            super.onMeasure(mode != MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY)
                            : widthMeasureSpec,
                    heightMeasureSpec);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Drags are only possible while `enabled` is false and at least one half-screen key
            // exists; otherwise the else branch cancels any drag that is still running.
            if (!enabled && !halfScreenKeys.isEmpty()) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        DragState state = this.dragState;
                        // A second ACTION_DOWN during a drag is refused, so one panel moves at
                        // most one key at a time.
                        if (state.draggingKey != null) {
                            return false;
                        }
                        final boolean left = state.leftSide;
                        KeyItemView capturedKey = null;
                        // Scans from the newest entry, so if several keys share a side the most
                        // recently registered one is used.
                        for (int i = halfScreenKeys.size() - 1; i >= 0; --i) {
                            KeyItemView key = halfScreenKeys.get(i);
                            KeyMappingItem item = key.get();
                            if (item != null && (left && item.isLeftHalfScreen() || !left && item.isRightHalfScreen())) {
                                capturedKey = key;
                                break;
                            }
                        }
                        if (capturedKey == null) {
                            return false;
                        }
                        state.draggingKey = capturedKey;
                        final View child = capturedKey.getView();
                        // Converts the touch from panel to parent coordinates and centres the key
                        // on it, e.g. panel left 960, x=100, key width 80 gives 100+960-40=1020.
                        int newX = (int) (event.getX() + getLeft() - child.getWidth() / 2f);
                        int newY = (int) (event.getY() + getTop() - child.getHeight() / 2f);
                        // The offsets move the key immediately for this frame; the margins set
                        // below keep it there after the next layout pass.
                        child.offsetLeftAndRight(newX - child.getLeft());
                        child.offsetTopAndBottom(newY - child.getTop());
                        final ViewGroup.LayoutParams params = child.getLayoutParams();
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                            marginParams.leftMargin = newX;
                            marginParams.topMargin = newY;
                            child.setLayoutParams(marginParams);
                        }
                        forwardEvent(capturedKey, event);
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (this.dragState.draggingKey != null) {
                            forwardEvent(this.dragState.draggingKey, event);
                            return true;
                        }
                        return false;
                    }

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // The ending event is forwarded before detachKey so the key sees its
                        // release before it is moved back; returns true only if a drag was
                        // running.
                        final boolean reset = this.dragState.draggingKey != null;
                        if (reset) {
                            forwardEvent(this.dragState.draggingKey, event);
                            detachKey(this.dragState);
                        }
                        return reset;
                    }

                    default:
                        break;
                }
                return false;
            } else {
                DragState dragging = this.dragState;
                if (dragging.draggingKey != null) {
                    long now = SystemClock.uptimeMillis();
                    // A synthetic ACTION_CANCEL at (0,0) tells the key to release, after which it
                    // is moved back and the obtained event is recycled.
                    MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                    dragging.draggingKey.forwardTouch(motionEvent);
                    detachKey(this.dragState);
                    motionEvent.recycle();
                }
                return false;
            }
        }

        public final void forwardEvent(final KeyItemView key, final MotionEvent motionEvent) {
            View view = key.getView();
            // Shifts the event from panel coordinates into the key's own coordinates, e.g. panel
            // left 960 and key left 1020 give -60, so x=100 becomes 40, the centre of an 80px key.
            final int xOffset = getLeft() - view.getLeft();
            final int yOffset = getTop() - view.getTop();
            motionEvent.offsetLocation(xOffset, yOffset);
            key.forwardTouch(motionEvent);
            // The shift is undone so the caller's event keeps its original coordinates for the
            // rest of dispatch.
            motionEvent.offsetLocation(-xOffset, -yOffset);
        }
    }

}
