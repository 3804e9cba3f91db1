/*
 * Sends a hang-up request and turns its reply into an end-of-hang-up message, a dialog or a plain
 * completion callback. Both the error and the success callback first check the shared tracker's
 * cancelled flag and do nothing once it is set. Otherwise they clear tracker.startTime. On error
 * they just run onFinish. On success, handleResponse picks a toast, a dialog or onFinish from the
 * response state and code, and uses tracker.format to render the hang-up time.
 */
package gaming.ui;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.net.HangUpResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.event.EventBusHolder;
import app.log.Logger2;
import common.text.MessageBuilder;

import common.util.DensityUtil;

/** Requests to HangUp api. */
public class HangUpRequest extends SimpleHttp.Request<HangUpResponse> {
  /**
   * Shared with the caller: its cancelled flag silences both callbacks, its startTime is reset to
   * 0 on any answer, and its format renders the duration text.
   */
  public final DurationFormatter tracker;
  public final Runnable onFinish;
  public final long timeoutMillis;

  /**
   * Callbacks are wired in the constructor, so they exist before the request can be sent;
   * timeoutMillis is only passed on to handleResponse.
   */
  public HangUpRequest(
      DurationFormatter tracker, String url, Runnable onFinish, long timeoutMillis) {
    super(url);
    this.tracker = tracker;
    this.onFinish = onFinish;
    this.timeoutMillis = timeoutMillis;

    this.errorCallback =
        (code, msg) -> {
          // After cancellation neither startTime nor onFinish is touched, so a late reply cannot
          // act on an abandoned screen.
          if (this.tracker.cancelled) {
            return;
          }

          this.tracker.startTime = 0;
          // the error itself is ignored; onFinish still runs
          onFinish.run();
        };
    this.successCallback = o -> handleResponse(onFinish, timeoutMillis, o);
  }

  /**
   * Sure-button handler of the out-of-time dialog; it only posts a pay tracking event and leaves
   * the dialog and activity to others.
   */
  public static void onContinueClick(View v) {
    EventBusHolder.eventBus
        .post(new PayTrackEvent("time_pc_pay", false, true));
  }

  public void handleResponse(Runnable onFinish, long timeoutMillis, HangUpResponse response) {
    if (tracker.cancelled) {
      return;
    }
    tracker.startTime = 0;

    if (response.isInValidData()) {
      onFinish.run();
      Logger2.info("invalid hang up response, skipping");
      return;
    }
    // Seconds between begin and end plus 15; e.g. begin 1000, end 4600 gives 3615, which format
    // renders as 1 hour and 0 minutes, so only "1小时".
    long duration = response.end - response.begin + 15;

    if (response.isHalting()) {
      // The welcome-back toast appears only for timeouts above 60000 ms; shorter ones finish
      // silently.
      if (timeoutMillis > 60000) {
        DensityUtil.toast(
            MessageBuilder.create("欢迎回来，您刚刚共挂机")
                .append(tracker.format(duration))
                .toString());
      }
      onFinish.run();
    } else if (response.isClosed()) {
      // Neither dialog branch runs onFinish; what happens next depends on the buttons the user
      // presses.
      if (response.code == 1208) {
        QuitDialogView.QuitItem item =
            new QuitDialogView.QuitItem(
                MessageBuilder.create("由于您免费时长或云币耗尽，挂机中途中断，本次共挂机")
                    .append(tracker.format(duration))
                    .toString(),
                null);
        item.sureText = "马上续费";
        item.sureListener = HangUpRequest::onContinueClick;
        item.cancelText = "下次再说";
        // Finishes the hosting activity at once, unless it is already finishing.
        item.cancelListener =
            v -> {
              if (v.getContext() instanceof Activity) {
                Activity activity = (Activity) v.getContext();
                if (!activity.isFinishing()) {
                  activity.finish();
                }
              }
            };
        item.show();
      } else if (response.code == 3) {
        QuitDialogView.QuitItem item =
            new QuitDialogView.QuitItem(
                MessageBuilder.create("由于您挂机太久没回来，游戏已经自动关闭，共挂机")
                    .append(tracker.format(duration))
                    .toString(),
                null);
        item.sureText = "好的";
        item.sureListener =
            v -> {
              if (v.getContext() instanceof Activity) {
                Activity activity = (Activity) v.getContext();
                if (!activity.isFinishing()) {
                  activity.finish();
                }
              }
            };
        item.show();
      } else {
        // Any other closed code, and any response that is neither halting nor closed, just
        // completes.
        onFinish.run();
      }
    } else {
      onFinish.run();
    }
  }
}
