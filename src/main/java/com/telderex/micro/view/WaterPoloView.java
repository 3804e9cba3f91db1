/*
 * Draws a filled wave whose surface sits at the progress height. It keeps itself animated by
 * shifting the wave phase and asking for another frame every 50 ms while the download is strictly
 * between 0 and 100 percent.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Float-button background that fills with a wave up to the download progress. */
public class WaterPoloView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float phase;
    private boolean running = true;

    public WaterPoloView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 42, 140, 255));
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Stops the wave. */
    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The level counts down from the bottom: at height 200 and progress 25, the surface is at
        // y 150.
        float level = h * (1 - progress / 100f);
        Path path = new Path();
        path.moveTo(0, h);
        // The surface is sampled every 4 px as a sine of amplitude 3 px; phase shifts it sideways
        // between frames.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, level + (float) Math.sin((x + phase) / 8f) * 3);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
        // No frame is posted at 0, at 100 or after stop, so the loop ends; a later setProgress
        // draws again and restarts it while running.
        if (running && progress > 0 && progress < 100) {
            phase += 4;
            postInvalidateDelayed(50);
        }
    }
}
