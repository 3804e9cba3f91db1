/*
 * A ring view whose setters clamp or store a value and call invalidate. onDraw then repaints a
 * grey full circle, the finished arc in finishedColor, and the number followed by suffixText in
 * the middle.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring progress with the percentage in the middle (e.g. "42%"). */
public class CircleProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private String suffixText = "";
    private int finishedColor = Color.WHITE;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(32);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 130 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setFinishedColor(int finishedColor) {
        this.finishedColor = finishedColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is inset by the full stroke width, because the stroke is centred on the arc and
        // half of it would otherwise be cut off at the edges.
        float inset = ring.getStrokeWidth();
        RectF box = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(Color.GRAY);
        // The grey track goes first so the coloured arc drawn next lies on top of it.
        canvas.drawArc(box, 0, 360, false, ring);
        ring.setColor(finishedColor);
        // The sweep starts at -90 degrees (12 o'clock) and runs clockwise 3.6 degrees per percent,
        // so 42 gives 151.2 degrees.
        canvas.drawArc(box, -90, progress * 3.6f, false, ring);
        // The baseline sits a third of the text size below the middle so the digits look centred;
        // at size 32 that is about 10.7 px. The text is progress followed by suffixText, so a "%"
        // appears only when it is set as the suffix.
        canvas.drawText(progress + suffixText, getWidth() / 2f, getHeight() / 2f + text.getTextSize() / 3, text);
    }
}
