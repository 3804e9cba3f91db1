/*
 * Draws a four-arrow direction pad and turns a single touch into at most one pressed direction,
 * sending a press or release input to the game session only when an arrow's state changes. onTouch
 * either hands events to the DragHandler while editing, or turns the finger's offset from the pad
 * centre into one of four 90-degree sectors around that centre. It then calls setDirectionPressed,
 * which compares against the four stored flags so that repeated move events send nothing new. bind
 * must run before setScale or setEdit can touch the mapping item or the edit listener.
 */
package app.gaming.keyview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;
import app.gaming.GameSession;

/**
 * 4 个箭头上下左右, 合起来表示一个方向按钮, 上下左右是不同的 key code ,但位置固定在一个 keyItem 上.
 */
public final class DirectionPadView extends FrameLayout
        implements KeyEditableView, View.OnTouchListener {

    /**
     * System scaled touch slop in pixels, reused as the half-width of the square dead zone around
     * the pad centre.
     */
    public final int touchSlop;

    public HalfScreenProvider editListener = null;
    public boolean editMode = false;
    public DragHandler touchHelper;
    public KeyMappingItem keyItem;
    /**
     * Lazily filled on the first non-edit touch; a value of 0 means "not yet measured".
     */
    public float centerX = 0, centerY = 0;
    /**
     * Last state sent for each direction; compared in setDirectionPressed so only changes produce
     * input.
     */
    public boolean upPressed = false, leftPressed = false, downPressed = false, rightPressed = false;
    public final View upArrow, downArrow, leftArrow, rightArrow;
    public final GameSession keyEventSender;

    public DirectionPadView(@NonNull Context context) {
        super(context, null, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
        keyEventSender = ActivityUtils.getGameSession(context);

        // Arrows are 34dp wide and 44dp tall; the one up-pointing drawable is rotated to make the
        // other three.
        int sjWidth = LayoutUtils.dpToPx(34), sjHeight = LayoutUtils.dpToPx(44);
        upArrow = new View(context);
        upArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        addView(upArrow, new LayoutParams(sjWidth, sjHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        downArrow = new View(context);
        downArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        downArrow.setRotation(180);
        addView(downArrow, new LayoutParams(sjWidth, sjHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        LayoutParams params;
        leftArrow = new View(context);
        leftArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        leftArrow.setRotation(270);
        params = new LayoutParams(sjWidth, sjHeight, GravityCompat.START | Gravity.CENTER_VERTICAL);
        // Rotating a 34x44 view by 90 or 270 degrees around its centre makes it look 44 wide and
        // 34 tall, overhanging its layout box by (44-34)/2 dp on each side; this margin pulls the
        // side arrows back inside the pad edge.
        int margin = (sjHeight - sjWidth) / 2;
        params.leftMargin = margin;
        addView(leftArrow, params);

        rightArrow = new View(context);
        rightArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        rightArrow.setRotation(90);
        params = new LayoutParams(sjWidth, sjHeight, GravityCompat.END | Gravity.CENTER_VERTICAL);
        params.rightMargin = margin;
        addView(rightArrow, params);
    }

    @NonNull
    public static DirectionPadView create(@NonNull FrameLayout parent, @NonNull KeyMappingItem item) {
        // The pad is a 95dp square, positioned from the item's x/y through the same LayoutUtils
        // helpers used when dragging stops.
        int size = LayoutUtils.dpToPx(95);
        DirectionPadView buttonView = new DirectionPadView(parent.getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = LayoutUtils.toTopMargin(item.y, size);
        params.leftMargin = LayoutUtils.toLeftMargin(item.x, size);
        parent.addView(buttonView, params);
        // Pivot at the centre so view scale and rotation are applied around the middle of the pad.
        buttonView.setPivotX(size / 2f);
        buttonView.setPivotY(size / 2f);
        return buttonView;
    }

    @NonNull
    @Override
    public KeyEditableView bind(@NonNull KeyMappingItem item, boolean edit, HalfScreenProvider listener) {
        // keyItem and editListener are stored first because setEdit reads editListener and
        // setScale writes back into keyItem.
        keyItem = item;
        editListener = listener;
        touchHelper = new DragHandler(item, editListener);
        applyItem(item);
        setEdit(edit);
        setScale(item.scale);
        return this;
    }

    @Nullable
    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final boolean applyItem(@NonNull KeyMappingItem item) {
        // Only checks the item type; nothing about the pad's appearance depends on the item.
        return item.oneOfType(12);
    }

    public final void setDirectionPressed(boolean down, boolean left, boolean up, boolean right) {
        // Without a session, neither the arrows' pressed look nor the stored flags change.
        if (keyEventSender == null) {
            return;
        }
        // 112: 按下, 114: 抬起
        if (downPressed != down) {
            // Haptic feedback only on a press, never on release.
            if (down) {
                LayoutUtils.performFeedback(this);
            }
            keyEventSender.sendInput(down ? 112 : 114, 0, 0, 13);
        }
        if (leftPressed != left) {
            if (left) {
                LayoutUtils.performFeedback(this);
            }
            keyEventSender.sendInput(left ? 112 : 114, 0, 0, 14);
        }
        if (upPressed != up) {
            if (up) {
                LayoutUtils.performFeedback(this);
            }
            keyEventSender.sendInput(up ? 112 : 114, 0, 0, 12);
        }
        if (rightPressed != right) {
            if (right) {
                LayoutUtils.performFeedback(this);
            }
            keyEventSender.sendInput(right ? 112 : 114, 0, 0, 15);
        }
        // Arrow visuals and flags are updated after sending, so the comparisons above still see
        // the previous state.
        downArrow.setPressed(down);
        leftArrow.setPressed(left);
        upArrow.setPressed(up);
        rightArrow.setPressed(right);
        downPressed = down;
        leftPressed = left;
        upPressed = up;
        rightPressed = right;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // In edit mode every event goes to the drag helper and is consumed; if no helper exists
        // yet, returning false leaves the event unhandled.
        if (editMode && touchHelper != null) {
            touchHelper.handleDrag(view, event);
            return true;
        }
        if (editMode) {
            return false;
        }
        if (centerX == 0) {
            centerX = view.getWidth() / 2f;
        }
        if (centerY == 0) {
            centerY = view.getHeight() / 2f;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double deltaX = x - centerX;
                double deltaY = y - centerY;
                // When deltaX is 0 the value 1 or -1 is treated as radians (about ±57.3 degrees),
                // which still lands below or above centre: deltaY>0 gives 57.3+90+180=327.3
                // (down), deltaY<0 gives 212.7 (up).
                double tan = deltaX == 0 ? (deltaY > 0 ? 1 : -1) : Math.atan(deltaY / deltaX);
                double angleTan = Math.toDegrees(tan);
                // Both offsets must be under the slop to count as centre; leaving the dead zone
                // releases nothing here, the sector code below decides.
                if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                    // 在中心区域不进行方向判定
                    setDirectionPressed(false, false, false, false);
                    return true;
                }

                // Maps the atan result, which spans only -90..90, onto a full circle: deltaX>0
                // yields (180,360) and deltaX<0 yields (0,180), with 0/360 pointing down, 90 left,
                // 180 up and 270 right in screen coordinates where y grows downward.
                double angle = deltaX < 0 ? (angleTan - 90) : (angleTan + 90);
                angle += 180;
                // The four ranges split (0,360] with no overlap, so exactly one flag is true; an
                // exact diagonal such as deltaX=10, deltaY=10 gives atan=45, then 45+90+180=315,
                // which falls in rightCheck.
                boolean downCheck = angle > 315 || angle <= 45;
                boolean leftCheck = angle > 45 && angle <= 135;
                boolean upCheck = angle > 135 && angle <= 225;
                boolean rightCheck = angle > 225 && angle <= 315;
                setDirectionPressed(downCheck, leftCheck, upCheck, rightCheck);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Lifting, cancelling or leaving the view releases every direction that is still
                // down.
                setDirectionPressed(false, false, false, false);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void setEdit(boolean edit) {
        // Uses super.setOnClickListener so the click listener is set directly on the view; in edit
        // mode a click opens editing only when a listener exists.
        editMode = edit;
        if (edit && editListener != null) {
            super.setOnClickListener(new EditClickListener(editListener));
        } else {
            super.setOnClickListener(null);
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        // The null checks cover calls that arrive before the constructor has assigned the arrow
        // fields.
        if (upArrow != null) {
            upArrow.setSelected(selected);
        }
        if (downArrow != null) {
            downArrow.setSelected(selected);
        }
        if (leftArrow != null) {
            leftArrow.setSelected(selected);
        }
        if (rightArrow != null) {
            rightArrow.setSelected(selected);
        }
    }

    /**
     * Left empty so a press on the container is not pushed down to all four arrows at once; arrow
     * pressed state comes only from setDirectionPressed.
     */
    @Override
    public final void setPressed(boolean pressed) {
        // do nothing
    }

    @Override
    public void setScale(int scale) {
        // The new scale is also written back into the bound item, so the model keeps the value
        // shown on screen.
        ActivityUtils.applyScale(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }
}
