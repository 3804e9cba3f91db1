/*
 * Draws a round key wheel that holds mapped keys, one pie wedge each, around a centre label. In
 * play, a press on the centre shows the wedges, dragging picks the wedge under the finger, and
 * lifting sends a press and a release of that key to the game session. In edit mode, touches go to
 * a drag handler instead, and the wheel hosts editable part views that can be added, removed and
 * reordered. Each of those changes edits the keys list shared with the bound mapping item and
 * rebuilds the wedge angles. The layout size fixes the centre and radius used for drawing and hit
 * tests.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.GameSession;
import app.gaming.keyview.DragHandler;
import app.gaming.keyview.HalfScreenProvider;
import app.gaming.keyview.KeyEditableView;
import app.gaming.keyview.KeyWheelContainer;
import app.gaming.keyview.KeyWheelPart;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.core.view.ViewCompat;

import kotlin.collections.CollectionsKt;

public class WheelKeyView extends FrameLayout implements KeyWheelContainer, View.OnTouchListener {

    /**
     * Changed only through setEdit; it routes touches to the drag handler and keeps the wedges
     * drawn.
     */
    public boolean editMode = false;
    public final @NonNull Paint textPaint;
    public final @NonNull Paint wedgePaint;
    public final @NonNull TextView centerLabel;

    public final GameSession inputDispatcher;
    public HalfScreenProvider keyEditor;

    public DragHandler dragHandler;
    /**
     * Set when a down event lands on the centre label and cleared on release; while set, moves
     * update the hover selection and the wedges are drawn.
     */
    public boolean centerPressed = false;
    /**
     * Reported by isSelectable and set from outside through setCreated.
     */
    public boolean created = false;

    /**
     * Parallel to keys: wedge i holds the angles of keys.get(i), and rebuildWedges resizes it to
     * keys.size() whenever keys is non-empty.
     */
    public final @NonNull List<Wedge> wedges = new ArrayList<>();
    // always the same list as keys of the bound item
    public @NonNull ArrayList<KeyMappingItem> keys = new ArrayList<>();
    /**
     * Part views by item; lookups by position always go through keys, whose order addWheelPart can
     * change.
     */
    public final @NonNull Map<KeyMappingItem, KeyWheelPart> partViews = new LinkedHashMap<>(6);

    public @Nullable KeyMappingItem keyItem;

    public WheelKeyView(Context context) {
        super(context, null, 0);
        this.inputDispatcher = ActivityUtils.getGameSession(context);
        // A FrameLayout otherwise skips onDraw, which is where the wedges and labels are painted.
        setWillNotDraw(false);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ActivityUtils.spToPx(8.4f));
        textPaint.setStrokeWidth(ActivityUtils.dipToPx(0.5f));

        wedgePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        wedgePaint.setStyle(Paint.Style.STROKE);

        centerLabel = new AppCompatTextView(context);
        centerLabel.setTextColor(0xffe7e7e7);
        centerLabel.setBackgroundResource(R.drawable.gaming_icon_sj_key_wheel);
        centerLabel.setGravity(Gravity.CENTER);

        // The label has a fixed 40dp size; its half width is the radius of the centre touch target
        // and sets the thickness of the selected arc.
        LayoutParams lp = new LayoutParams(LayoutUtils.dpToPxInt(40), LayoutUtils.dpToPxInt(40));
        lp.gravity = Gravity.CENTER;
        addView(centerLabel, lp);

        setOnTouchListener(this);
    }

    public static WheelKeyView create(@NonNull FrameLayout parent, @NonNull KeyMappingItem key, int index) {
        // Builds a 120dp square wheel and inserts it at the given child index, with margins
        // computed from the item's x and y.
        int size = LayoutUtils.dpToPxInt(120);
        WheelKeyView view = new WheelKeyView(parent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.topMargin = LayoutUtils.toTopMargin(key.y, size);
        lp.leftMargin = LayoutUtils.toLeftMargin(key.x, size);
        parent.addView(view, index, lp);

        // pivot at center for scale
        view.setPivotX(size / 2f);
        view.setPivotY(size / 2f);
        return view;
    }

    private void setBackgroundVisible(boolean visible) {
        setBackgroundResource(visible ? R.drawable.gaming_view_wheel_key_bg : 0);
    }

    public int selectedIndex = -1;

    private void setSelectedPartIndex(int index) {
        // A repeated index is a no-op, so hover updates on every move event stay cheap; -1 and
        // out-of-range indexes have no part, so they only hide the old part.
        if (index == selectedIndex) {
            return;
        }
        KeyWheelPart part = getPart(selectedIndex);
        if (part != null) {
            part.setPartVisible(false);
        }
        selectedIndex = index;
        part = getPart(selectedIndex);
        if (part != null) {
            part.setPartVisible(true);
        }
        invalidate();
    }

    @Override
    public boolean isSelectable() {
        return created;
    }

    @Override
    public boolean isEditing() {
        // The wheel counts as editing only when it is selected and a wedge is picked; selecting
        // the centre alone does not count.
        return isSelected() && this.selectedIndex > -1;
    }

    @Override
    public void setPartSelected(KeyWheelPart keyWheelPart, boolean selected) {
        // Appends the part's item as the new last key, so after the rebuild it owns the last
        // wedge; when selected, that wedge becomes the selection and the wheel is marked selected.
        final KeyMappingItem positionItem = keyWheelPart.get();
        if (positionItem == null) {
            return;
        }
        keyWheelPart.attachToGroup(this, selected);
        keys.add(positionItem);
        partViews.put(positionItem, keyWheelPart);
        rebuildWedges();
        if (selected) {
            setSelectedPartIndex(keys.size() - 1); // 指向新进入的
            setSelected(true);
        }
        invalidate();
    }

    @Override
    public void clearPartSelection(KeyWheelPart keyWheelPart) {
        final KeyMappingItem positionItem = keyWheelPart.get();
        if (positionItem == null) {
            return;
        }
        // Only items already in keys are removed. The selection is cleared while the index still
        // refers to this part, then the item leaves both keys and partViews and the wedges shrink.
        final int index = keys.indexOf(positionItem);
        if (index > -1) {
            keyWheelPart.detachFromGroup();
            if (selectedIndex == index) {
                setSelectedPartIndex(-1);
            }
            partViews.remove(keys.remove(index));
            rebuildWedges();
            invalidate();
        }
    }

    public final KeyWheelPart getPart(int index) {
        // Returns null for -1 and for any out-of-range index, which lets callers pass
        // selectedIndex unchecked.
        if (index <= -1 || index >= keys.size()) {
            return null;
        }
        return partViews.get(keys.get(index));
    }

    @Override
    public void moveTo(float x, float y) {
        // Uses the centre label's radius as a dead zone with no outer limit, so any point outside
        // the centre picks the wedge at that angle.
        float r = centerLabel.getWidth() / 2f;
        updateHoverSelection(x, y, r, 0);
    }

    @Override
    public final @Nullable KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public Collection<KeyWheelPart> getKeyWheelPartAbles() {
        return partViews.values();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addWheelPart(KeyWheelPart keyWheelPart, int windowX, int windowY) {
        KeyMappingItem item = keyWheelPart.get();
        if (item == null) {
            return;
        }
        int index = keys.indexOf(item);
        if (index <= -1) {
            return;
        }

        // Converts window coordinates into an offset from this view's centre. For example, a drop
        // straight above the centre gives 270 degrees in wedgeIndexAt, which is inside the top
        // wedge.
        float x = windowX - getX() - getWidth() / 2f;
        float y = windowY - getY() - getHeight() / 2f;
        int wedgeIndex = wedgeIndexAt(x, y);
        if (wedgeIndex <= -1 || index == wedgeIndex) {
            return;
        }
        // update transient selected index
        if (selectedIndex == index) {
            selectedIndex = wedgeIndex;
        }
        // Moves the item to the target position and shifts the items in between: keys [A,B,C] with
        // A dropped on wedge 2 become [B,C,A]. Because keys is the bound item's list, the new
        // order is written into the mapping, and the wedge angles need no rebuild since the count
        // is unchanged.
        keys.add(wedgeIndex, keys.remove(index));
        invalidate();
    }

    @Override
    public void removeWheelPart(KeyWheelPart keyWheelPart) {
        // unselect parts
        setSelected(false);
    }

    @Override
    public KeyEditableView bind(KeyMappingItem mappingItem, boolean editState, HalfScreenProvider keyEditor) {
        // Order matters here: keyEditor must be set and applyItem must bind keys to the item's
        // list before setEdit builds part views from them.
        this.keyItem = mappingItem;
        this.keyEditor = keyEditor;
        this.dragHandler = new DragHandler(mappingItem, keyEditor);
        applyItem(mappingItem);
        setEdit(editState);
        setScale(mappingItem.scale);
        return this;
    }

    @Override
    public final boolean applyItem(KeyMappingItem positionItem) {
        // Items for which oneOfType(16) is false leave the wheel unchanged and report false.
        if (!positionItem.oneOfType(16)) {
            return false;
        }

        if (TextUtils.isEmpty(positionItem.display)) {
            centerLabel.setText(R.string.gaming_key_wheel);
        } else {
            centerLabel.setText(positionItem.display);
        }
        centerLabel.setTextSize(LayoutUtils.getTextSize(centerLabel.getText(), false) * 0.85f);
        // A missing list is created and stored on the item, so keys and the item's keys stay one
        // shared list and later edits write through.
        if (positionItem.keys == null) {
            positionItem.keys = new ArrayList<>();
        }
        this.keys = positionItem.keys;
        rebuildWedges();
        return true;
    }

    @Override
    public final void setEdit(boolean isEdit) {
        // An unchanged mode returns early, so part views are rebuilt only on a real switch.
        // partViews is cleared in both directions, so play mode holds no parts.
        if (isEdit == editMode) {
            return;
        }
        editMode = isEdit;
        setBackgroundVisible(isEdit);
        partViews.clear();
        if (editMode && !keys.isEmpty() && keyEditor != null) {
            KeyMappingItem positionItem;
            KeyEditableView editableView;
            for (int i = 0; i < keys.size(); i++) {
                positionItem = keys.get(i);
                // keyEditor is cast to VirtualKeyMouseJoyPadView, so building parts in edit mode
                // needs an editor of that type.
                VirtualKeyMouseJoyPadView joyPadView = (VirtualKeyMouseJoyPadView) keyEditor;
                editableView = ActivityUtils.createKeyView(joyPadView, positionItem, true, joyPadView.keyNameVisible, joyPadView);
                // Only created views that are KeyWheelPart are attached, unselected, and recorded.
                if (editableView instanceof KeyWheelPart) {
                    KeyWheelPart keyWheelPart = (KeyWheelPart) editableView;
                    keyWheelPart.attachToGroup(this, false);
                    partViews.put(positionItem, keyWheelPart);
                }
            }
        }
    }

    @Override
    public void setScale(int scale) {
        // The scale is also written back to the bound item so that the mapping keeps it.
        ActivityUtils.applyScale(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    @Override
    public void notifyPartShown(KeyWheelPart keyWheelPart) {
        // Places a shown part on its wedge, centred on the point at two thirds of the view radius
        // along the wedge's bisector, in parent coordinates. For example, with four keys wedge 0
        // spans 225 to 315, so its part sits straight above the centre.
        KeyMappingItem item = keyWheelPart.get();
        int index = keys.indexOf(item);
        if (index <= -1) {
            return;
        }
        if (item.scale != 3) {
            keyWheelPart.setScale(3);
        }
        View partView = keyWheelPart.getView();
        Wedge wedge = wedges.get(index);

        int partWidth = partView.getWidth();
        int partHeight = partView.getHeight();
        if (!ViewCompat.isLaidOut(partView)) {
            // not laid out yet, fall back to layout params size
            final ViewGroup.LayoutParams lp = partView.getLayoutParams();
            if (lp != null && lp.width > 0 && lp.height > 0) {
                partWidth = lp.width;
                partHeight = lp.height;
            }
        }
        // The radius comes from LayoutUtils rather than from the radius field set in
        // onSizeChanged.
        float fixedRadius = LayoutUtils.getViewRadius(this) * 2.0f / 3.0f;
        polarToPoint(tmpPoint, centerX, centerY, fixedRadius, wedge.sweepAngle / 2 + wedge.startAngle);
        DragHandler.placePart(keyWheelPart,
                (int) (getX() + tmpPoint.x) - partWidth / 2,
                (int) (getY() + tmpPoint.y) - partHeight / 2);
    }

    @Override
    public boolean isActive() {
        // Reports true only while fewer than six keys are held.
        return keys.size() < 6;
    }

    @Override
    public void setCreated(boolean created) {
        this.created = created;
    }

    @Override
    public final void setSelected(boolean selected) {
        // When selected, the centre label shows the selection only in edit mode with no wedge
        // picked; deselecting also clears the wedge selection and hides its part.
        super.setSelected(selected);
        if (selected) {
            centerLabel.setSelected(editMode && selectedIndex == -1); // 编辑模式下在中心点位置体现选择效果
        } else {
            setSelectedPartIndex(-1);
            centerLabel.setSelected(false);
        }
        invalidate();
    }

    public final @NonNull PointF tmpPoint = new PointF();

    public final void polarToPoint(PointF pointF, int x, int y, float radius, int angle) {
        // Converts polar to Cartesian in screen coordinates, where y grows downward, so 0 degrees
        // points right and 270 points up. For example, centre (60,60), radius 60 and angle 270
        // give about (60,0).
        double theta = Math.toRadians(angle);
        pointF.x = (float) (x + radius * Math.cos(theta));
        pointF.y = (float) (y + radius * Math.sin(theta));
    }

    public int centerX = 0;
    public int centerY = 0;
    public int radius = 0;
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The radius is the larger half-dimension; for the square view from create it is half the
        // side.
        radius = Math.max(centerX, centerY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Labels sit at 62% of the radius, between the centre label and the rim.
        float drawTextRadius = radius * 0.62f;
        boolean showWedge = editMode || centerPressed;

        // Wedges exist visually only while editing or while the centre is held; each one is
        // separated by a line from the centre to its start angle.
        if (showWedge) {
            textPaint.setColor(0xff333333); // line color
            for (int i = 0, size = keys.size(); i < size; i++) {
                Wedge wedge = wedges.get(i);
                polarToPoint(tmpPoint, centerX, centerY, radius, wedge.startAngle);
                canvas.drawLine(centerX, centerY, tmpPoint.x, tmpPoint.y, textPaint);
            }
        }

        // draw wedge and text
        for (int i = 0, size = keys.size(); i < size; i++) {
            KeyMappingItem key = keys.get(i);
            Wedge wedge = wedges.get(i);

            boolean showSelectedWedge = showWedge && i == selectedIndex;
            if (showSelectedWedge) {
                // The arc stroke is as thick as the ring from the label edge to the rim, and
                // insetting the bounds by half of it puts the stroke's outer edge on the view
                // edge. For example, radius 60 and label width 40 give a 40-pixel stroke inset by
                // 20.
                float wedgeWidth = radius - centerLabel.getWidth() / 2f;
                bounds.set(0, 0, getWidth(), getHeight());
                bounds.inset(wedgeWidth / 2f, wedgeWidth / 2f);

                wedgePaint.setStrokeWidth(wedgeWidth);
                wedgePaint.setColor(editMode ? 0x80B3B3B3 : 0x8032FFA0); // transparent 0.5
                wedgePath.reset();
                wedgePath.addArc(bounds, wedge.startAngle, wedge.sweepAngle);
                canvas.drawPath(wedgePath, wedgePaint);
            }

            // skip if show selected wedge in edit mode
            if (showWedge && (!editMode || i != selectedIndex)) {
                // In play mode every label is drawn, including the one over the selected wedge; in
                // edit mode the selected wedge's part view takes its place.
                String keyLabel = ActivityUtils.getKeyLabel(key);
                if (TextUtils.isEmpty(keyLabel)) {
                    continue; // no label text to draw
                }

                // draw text
                textPaint.setColor(0xffe7e7e7);
                float textSize = LayoutUtils.getTextSize(keyLabel, false) * 0.85f;
                textSize = ActivityUtils.spToPx(textSize);
                textPaint.setTextSize(textSize);

                polarToPoint(tmpPoint, centerX, centerY, drawTextRadius, wedge.sweepAngle / 2 + wedge.startAngle);
                textPaint.getFontMetrics(fontMetrics);
                // Centres the text vertically on the point: half the text height below the point,
                // minus the descent, gives the baseline.
                float baseLine = tmpPoint.y + (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent;
                canvas.drawText(keyLabel, tmpPoint.x, baseLine, textPaint);
            }
        }
    }

    public final void updateHoverSelection(float x, float y, float minDistance, float maxDistance) {
        // Takes a point in view coordinates. A positive minDistance or maxDistance bounds the ring
        // in which a wedge is picked, and zero disables that bound; outside the ring the selection
        // is cleared.
        x = x - centerX;
        y = y - centerY;
        double distance = Math.hypot(x, y);
        if ((minDistance > 0 && distance < minDistance) ||
                (maxDistance > 0 && distance > maxDistance)) {
            setSelectedPartIndex(-1);
        } else {
            int wedgeIndex = wedgeIndexAt(x, y);
            setSelectedPartIndex(wedgeIndex);
        }
    }

    public final int wedgeIndexAt(float offsetX, float offsetY) {
        // atan2 yields -180 to 180 in screen coordinates, and negative results are shifted into 0
        // to 360 to match the wedge angles. For example, offset (0,-10), straight up, gives -90
        // and then 270.
        double degrees = Math.toDegrees(Math.atan2(offsetY, offsetX));
        if (degrees < 0) {
            degrees = degrees + 360;
        }
        int result;
        for (int i = 0; i < wedges.size(); i++) {
            Wedge wedge = wedges.get(i);
            if (wedge.sweepAngle >= 360) {
                result = 1; // a single wedge covers the whole circle
            } else if (wedge.startAngle <= wedge.endAngle) {
                result = (degrees >= wedge.startAngle && degrees <= wedge.endAngle) ? 1 : 0;
            } else {
                // wedge crosses 0 degrees
                result = ((degrees >= wedge.startAngle && degrees <= 360f)
                        || (degrees >= 0f && degrees <= wedge.endAngle)) ? 1 : 0;
            }
            if (result != 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final boolean onTouch(@NonNull View view, MotionEvent e) {
        // In edit mode every touch goes to the drag handler and is consumed, so no key is sent.
        if (editMode && dragHandler != null) {
            dragHandler.onTouch(view, e);
            return true;
        }
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the label's radius starts a selection gesture. A down elsewhere
                // falls through every case with centerPressed false and reaches default, so the
                // touch is not consumed.
                double distance = (Math.hypot(x - centerX, y - centerY));
                // touch center of circle
                if (distance <= (centerLabel.getWidth() / 2f)) {
                    centerPressed = true;
                    setBackgroundVisible(true);
                    LayoutUtils.performFeedback(view);
                    setSelectedPartIndex(-1);
                    break;
                }
                // fall through if not center pressed
            case MotionEvent.ACTION_MOVE:
                if (centerPressed) {
                    // While the centre is held, a wedge is picked only between centerRadius and
                    // the outer radius; outside that ring the selection clears.
                    updateHoverSelection(x, y, centerRadius, radius);
                    break;
                }
                // fall through if not center pressed
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (centerPressed) {
                    // On up, cancel or outside, the picked key is sent as a press followed at once
                    // by a release. getOrNull returns null for index -1, so lifting inside the
                    // centre or outside the ring sends nothing.
                    KeyMappingItem key = CollectionsKt.getOrNull(keys, selectedIndex);
                    if (key != null) {
                        LayoutUtils.keyInput.press(key, inputDispatcher);
                        LayoutUtils.keyInput.release(key, inputDispatcher);
                    }
                    setSelectedPartIndex(-1);
                    centerPressed = false;
                    setBackgroundVisible(false);
                    break;
                }
                // fall through if not center pressed
            default:
                return false;
        }
        return true;
    }

    public final @NonNull RectF bounds = new RectF();
    public final @NonNull Path wedgePath = new Path();
    public final @NonNull Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Inner bound of the hover ring used while the centre is held; it is separate from the label's
     * half width, which is used for the press test.
     */
    public final int centerRadius = LayoutUtils.dpToPx(17);

    /**
     * Angles are in degrees in screen orientation. endAngle is kept modulo 360, so it is smaller
     * than startAngle for a wedge that crosses 0.
     */
    public static class Wedge {
        public int startAngle;
        public int endAngle;
        public int sweepAngle;
    }

    /* build key wedges and positions */
    public final void rebuildWedges() {
        // With no keys there is nothing to divide, and returning here also avoids the division by
        // zero below.
        if (keys.isEmpty()) {
            return;
        }
        int keySize = keys.size();
        int wedgeSize = wedges.size();
        // Trims or grows the list at its end, so wedge objects are reused and its size matches
        // keySize.
        int change = wedgeSize - keySize;
        if (change > 0) {
            for (int i = 0; i < change; i++) {
                wedges.remove(wedges.size() - 1);
            }
        } else if (change < 0) {
            for (; change < 0; change++) { // requires more wedges
                wedges.add(new Wedge());
            }
        }

        // Centres wedge 0 on 270 degrees, straight up. For example, four keys give 90-degree
        // wedges starting at 225, so wedge 0 spans 225 to 315, wedge 1 spans 315 to 45, and so on
        // clockwise on screen.
        int start = 270 - 360 / keySize / 2; // 中间置顶一个中轴 角平分线向上

        // build angles
        int sweepAngle = 360 / keySize;
        for (Wedge wedge : wedges) {
            wedge.startAngle = start;
            wedge.sweepAngle = sweepAngle;
            // Start wraps modulo 360. With a single key the values are start 90, sweep 360 and end
            // 90, which wedgeIndexAt treats as the full circle.
            start = (start + sweepAngle) % 360;
            wedge.endAngle = start;
        }
    }
}
