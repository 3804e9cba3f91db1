/*
 * Overlay window that shows the cloud stream at small size. The constructor prepares the layout
 * params, inflates the layout and wires close to the listener and audio to a mute toggle on the
 * session. Binding runs on the main thread when message 1 is handled, and only if the window is
 * marked showing and has a session. dismiss cancels a pending bind, clears showing and removes the
 * view. Adding rootView to windowManager, setting showing and lightPlay, and posting message 1 are
 * left to the code that shows the window.
 */
package com.telderex.micro.swindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.draletro.play.api.LightPlayView;
import com.telderex.micro.R;
import com.telderex.micro.session.RenderSession;

/**
 * The game in a system overlay window (needs the overlay permission). Message 1 binds the session
 * to the window's render view and shows the close/audio buttons.
 */
public class GameFloatWindow {
    public final Context context;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public final View rootView;
    /**
     * The shared RenderSession; while it is null, the audio toggle and binding leave the stream
     * alone.
     */
    public RenderSession lightPlay;
    public GameFloatWindowListener listener;
    public boolean showing;
    public boolean muted;
    /**
     * Bound to the main looper, so bindRender runs on the UI thread whichever thread sends message
     * 1.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) bindRender();
        return true;
    });

    public GameFloatWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 overlays have to use TYPE_APPLICATION_OVERLAY; earlier releases take
        // TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // RGBA_8888 gives the window an alpha channel.
        layoutParams.format = PixelFormat.RGBA_8888;
        // Null parent, because the window manager, not a view group, will hold the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.yike_small_window_layout, null);
        rootView.findViewById(R.id.window_close).setOnClickListener(v -> {
            if (listener != null) listener.onClose(this);
        });
        rootView.findViewById(R.id.window_audio).setOnClickListener(v -> {
            // The flag flips even without a session, so presses keep alternating from the last
            // state.
            muted = !muted;
            if (lightPlay != null) lightPlay.lightPlay.setAudioMute(muted);
        });
    }

    private void bindRender() {
        // Checked when the message is handled rather than when it is posted, so a window hidden or
        // left without a session in between is untouched.
        if (!showing || lightPlay == null) return;
        LightPlayView render = rootView.findViewById(R.id.game_render_view);
        render.setVisibility(View.VISIBLE);
        // The session forwards this view together with the activity saved by startPlay.
        lightPlay.setRenderTarget(render);
        rootView.findViewById(R.id.window_close).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.window_audio).setVisibility(View.VISIBLE);
    }

    /** Moves the window by dx, dy (dragging on the mask). */
    public void moveBy(int dx, int dy) {
        // Offsets add up in layoutParams even while hidden, so they apply the next time the params
        // are used; e.g. x 100 moved by dx -30 becomes 70.
        layoutParams.x += dx;
        layoutParams.y += dy;
        // updateViewLayout needs the view attached, hence the showing check.
        if (showing) windowManager.updateViewLayout(rootView, layoutParams);
    }

    public void dismiss() {
        // Drops a queued bind so it can't rebind the stream to a window being taken down.
        handler.removeMessages(1);
        if (showing) {
            showing = false;
            // removeView can throw when the view isn't attached; showing is already false, so the
            // failure is ignored.
            try {
                windowManager.removeView(rootView);
            } catch (Exception ignored) {
            }
        }
    }
}
