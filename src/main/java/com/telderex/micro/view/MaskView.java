/*
 * A half-transparent black overlay. setOffset clamps the done percentage and invalidates, and
 * onDraw paints only the area right of that point, leaving the done part uncovered.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mask over a progress item: the part not yet done (100 - offset percent, from the right) is
 * painted with {@link #paint}, whose colour the theme sets.
 */
public class MaskView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int offset;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(128, 0, 0, 0));
    }

    /** Done part in percent, 0..100. */
    public void setOffset(int percent) {
        // Clamping keeps the painted rectangle inside the view: 150 becomes 100, which paints
        // nothing.
        offset = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getOffset() {
        return offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At width 300 and offset 40, the mask starts at x 120 and covers 180 px.
        float left = getWidth() * offset / 100f;
        canvas.drawRect(left, 0, getWidth(), getHeight(), paint);
    }
}
