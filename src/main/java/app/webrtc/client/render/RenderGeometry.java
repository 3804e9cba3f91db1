/*
 * Plain fields hold the sizes; setRotation also derives portrait, and getTransform scales about
 * the screen centre, then rotates about the same point.
 */
package app.webrtc.client.render;

import android.graphics.Matrix;

/**
 * Screen size (longer side as width), video size and rotation of a render view; getTransform
 * scales the video to fill the screen keeping its ratio, or is null until both sizes are known.
 */
public final class RenderGeometry {
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    public boolean portrait;
    private int rotation;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int degrees) {
        rotation = degrees;
        // Only 90 and 270 count as portrait; 180 or -90 leave it false.
        portrait = degrees == 90 || degrees == 270;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public Matrix getTransform() {
        // Any size that is not positive gives null, so callers must handle null before applying
        // the matrix.
        if (screenWidth <= 0 || screenHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return null;
        float viewRatio = 1.0f * viewHeight / viewWidth;
        float screenRatio = 1.0f * screenHeight / screenWidth;
        float sx = 1.0f, sy = 1.0f;
        // For a 1920x1080 screen and a 1280x960 video, viewRatio 0.75 exceeds 0.5625, so sy = 1.33
        // and sx stays 1; equal ratios leave both at 1.
        if (viewRatio > screenRatio) sy = viewRatio / screenRatio;
        else sx = screenRatio / viewRatio;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, screenWidth / 2f, screenHeight / 2f);
        if (rotation != 0) matrix.postRotate(rotation, screenWidth / 2f, screenHeight / 2f);
        return matrix;
    }
}
