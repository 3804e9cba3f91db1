/*
 * handle shows one urgent, non-cancelable quit dialog per event. Its confirm action opens the
 * download link, which is read from MiniConfig ("mini", "download_url") at tap time. It then runs
 * the callback only when finish is set. The cancel action always runs the callback when one is
 * present.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.widget.FrameLayout;

import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.gaming.R;

import gaming.touch.ActivityUtils;
import gaming.ui.QuitDialogView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * "Download the full game to keep playing": offered when the cloud time is used up and the
 * platform sells no time. Download opens the game's download page; the other button (and, with
 * {@code finish}, the download too) runs the event's callback, which leaves the game.
 */
public final class MiniDownloadGameHandler {
  public final FrameLayout view;

  public MiniDownloadGameHandler(FrameLayout view) {
    this.view = view;
  }

  public static final class MiniDownloadGameEvent {
    public final boolean finish;
    /**
     * The callback may be null, and both buttons check for that before invoking it.
     */
    public final Function0<Unit> callback;

    public MiniDownloadGameEvent(boolean finish, Function0<Unit> callback) {
      this.finish = finish;
      this.callback = callback;
    }
  }

  public void handle(MiniDownloadGameEvent event) {
    QuitDialogView.QuitItem item = new QuitDialogView.QuitItem(R.string.gaming_download_dialog_prompt, v -> {
      String url = MiniConfig.INSTANCE.getStringOrDefault("mini", "download_url", "");
      // When the setting is empty or missing, no browser opens, but with finish set the callback
      // still runs.
      if (!url.isEmpty()) {
        ActivityUtils.openBrowser(view.getContext(), url);
      }
      if (event.finish && event.callback != null) {
        event.callback.invoke();
      }
    });
    item.withCancel(R.string.common_cancel, v -> {
      if (event.callback != null) {
        event.callback.invoke();
      }
    });
    item.cancelable = false;
    item.urgent = true;
    item.show();
  }
}
