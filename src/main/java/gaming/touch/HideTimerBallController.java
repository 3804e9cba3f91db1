/*
 * Shows the floating ball on input and hides it again after a timeout. Each touch event, or a
 * refresh, tells the listener "false" and moves a deadline forward. When the latest deadline
 * passes, a runnable on the main thread tells it "true". Both delays live in static fields loaded
 * from config, so every instance shares them. A drawer press keeps the long delay in force until
 * its up, cancel or outside event.
 */
package gaming.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.view.menu.BallView;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.log.Logger2;
import common.text.MessageBuilder;
import app.gaming.FloatBallController;
import app.settings.GamingConfig;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.log.Logger2;

public class HideTimerBallController implements FloatBallController {
    /**
     * Main-thread handler, so the runnable and the listener calls always run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable hideRunnable = this::onHideTick;
    public boolean enabled;
    public boolean pressed = false;
    public FloatBallController.Listener listener;
    /**
     * now is the newest deadline asked for; scheduledTime is the deadline the pending post was
     * made for, and 0 means none is pending.
     */
    public long now = 0;
    public long scheduledTime = 0;

    public HideTimerBallController(boolean isFlyMe) {
        Context context;
        if (isFlyMe) {
            enabled = ActivityUtils.isHideFloatBall(CGApp.INSTANCE.getAppContext());
        } else {
            context = CGApp.INSTANCE.getAppContext();
            // A missing context or an unset preference leaves the timer disabled, and handleEvent
            // then does nothing.
            enabled = context != null && context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("hide_floating_ball", false);
        }

        EventBusHolder.INSTANCE.register(this);
        loadDelay();
        GamingConfig.INSTANCE.addListener("flyme", "auto_show_time", prev -> loadDelay());
    }

    public static long hideDelay = 500;
    public static long longHideDelay = hideDelay * 10;

    public final void loadDelay() {
        float delay = GamingConfig.INSTANCE.getFloat("flyme", "auto_show_time", 0.5f);
        // Config is in seconds: 1.5 gives 1500 ms, and the long delay becomes 15000 ms.
        hideDelay = (long) (delay * 1000.0f);
        longHideDelay = hideDelay * 10;

        Logger2.info("GameInteractionHandler", MessageBuilder.start("delay:").append(hideDelay).toString());
    }

    @Override
    public void refresh() {
        // With no event, a held press gets the long delay and anything else gets the short one.
        handleEvent(null, false);
    }

    @Override
    public void handleEvent(MotionEvent event, boolean isClickDrawer) {
        if (!enabled) {
            return;
        }
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        if (pressed) {
            boolean isUp = event != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE);
            if (isUp) {
                pressed = false;
                scheduleHide(hideDelay);
            } else {
                scheduleHide(longHideDelay);
            }
        } else {
            boolean isDown = isClickDrawer && event != null && event.getAction() == MotionEvent.ACTION_DOWN;
            if (isDown) {
                pressed = true;
                scheduleHide(longHideDelay);
            } else {
                scheduleHide(hideDelay);
            }
        }
    }

    public final void onHideTick() {
        // Example with 500 ms: events at 1000 and 1200 set now to 1500 and then 1700. The tick at
        // 1500 sees 200, so it posts again for 200 ms. The tick at 1700 sees 0 and reports true.
        long delay = now - scheduledTime;
        if (delay == 0) {
            pressed = false;
            scheduledTime = 0;
            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
        } else if (delay > 0) {
            delay = now - SystemClock.uptimeMillis();
            scheduledTime = now;
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, delay);
        }
    }

    public final void scheduleHide(long hideDelay) {
        long prev = now;
        now = SystemClock.uptimeMillis() + hideDelay;
        // A later deadline keeps the pending post, and onHideTick posts again for what is left.
        // Only the first deadline, or an earlier one, posts directly.
        if (scheduledTime == 0 || now < prev) {
            scheduledTime = now;
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);
        }
    }

    @Subscribe("on_ball_hide_config_event")
    public void on(BallView.HideEvent config) {
        enabled = config.enabled;
        if (!enabled) {
            // Resetting scheduledTime makes the next scheduleHide post afresh and not wait on the
            // cancelled runnable.
            scheduledTime = 0;
            handler.removeCallbacks(hideRunnable);
        }
    }
}
