/*
 * Turns game-session events from the shared event bus into notices on the cloud-phone screen: quit
 * dialogs, toasts, network-quality prompts, upload results, idle tips and save progress. The view
 * subscribes in onAttachedToWindow and unsubscribes in onDetachedFromWindow, and most handlers
 * return early while it is detached. Many handlers also give way when a quit dialog is already
 * showing. Helper handlers are created the first time their event arrives and then kept in fields,
 * so later events reuse the same views. Error and close codes go through showQuitDialog, which
 * picks a dialog for each code, may restart the session or finish the activity, and then reports
 * the code.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloud.push.data.ResponseSupport1080;
import com.netease.android.cloud.push.data.ResponseToast;
import com.netease.android.cloud.push.data.ResponseTopToast;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.settings.MiniConfig2;
import app.gaming.event.PendingTaskDone;
import app.gaming.GameSession;
import app.gaming.RtcReporter;
import gaming.touch.ActivityUtils;
import app.gaming.SessionCache;
import app.gaming.web.GamingPanelController;

import gaming.ui.InputStateEvent;
import gaming.ui.PayTrackEvent;
import gaming.ui.PaymentBallHandler;
import gaming.ui.QuitDialogView;
import gaming.ui.SessionTracker;
import gaming.ui.WeakNetView;
import app.log.Logger;
import app.core.network.NetworkMonitor2;
import app.EnhanceSdk;
import app.core.ServiceLocator;
import app.mini.MiniAccountManager;
import app.mini.MiniDialogHandler;
import app.lib.core.base.service.plugin.event.LiteVideoSaveEvent;
import app.mini.event.RoomCloseEvent;
import app.mini.event.TopToastEvent;

import java.util.HashMap;

import common.util.DensityUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.core.view.ViewCompat;


public final class MobileNotifyView extends FrameLayout {
   /**
    * Created lazily by on(QuitItem) and inflated into this view; its isShowing state is the gate
    * that several other handlers check before showing anything.
    */
   public QuitDialogView quitView;
   /**
    * Built in the constructor, attached in onAttachedToWindow and detached in
    * onDetachedFromWindow.
    */
   public final PaymentBallHandler connectionHandler;
   public final NewWorkChangeHandler networkChangeHandler;
   /**
    * Only created by the constructor when an account is logged in at that time, so it may be null;
    * attach and detach both check for that before using it.
    */
   public SessionHandler sessionHandler;
   public NetStatusHandler netStatusHandler;
   public CenterToastHandler centerToastHandler;
   public SessionTracker reconnectHandler;
   public InputStateEvent loadingStatusHandler;
   public UploadHandler uploadHandler;
   public NetPoorHandler netPoorHandler;
   /**
    * Holds the views of the full-speed-download prompt, which are inflated once on the first
    * qualifying event and reused afterwards.
    */
   public NetPoorDialog netPoorDialog;
   public FreeTimeLimitHandler freeTimeLimitHandler;
   public UserIdleTipHandler userIdleTipHandler;
   /**
    * Counts 1512 codes handled by showQuitDialog. Nothing in this class resets it, so once it
    * passes three, every later 1512 seen by this view goes straight to the 1501 dialog.
    */
   public int retryCount = 0;
   public MobileHangUpHandler mobileHangUpHandler;
   public MiniDownloadGameHandler miniDownloadGameHandler;
   public LiteVideoTipsHandler liteVideoTipsHandler;
   public WeakNetView firstFrameHandler;
   public MiniMobileNetworkRemindHandler mobileNetworkRemindHandler;

   /**
    * Finishes the hosting activity unless it is already finishing. The context must be an
    * Activity, or the cast throws ClassCastException.
    */
   public static void finishActivity(Context context, View view) {
      Activity activity = (Activity)context;
      if (activity.isFinishing()) {
         return;
      }
      ActivityUtils.finishActivity(activity);
   }

   /**
    * Posts a pay-tracking event on the bus. This view's on(PayTrackEvent) handler receives it when
    * the view is attached.
    */
   public static void onVipEndClick(View it) {
      PayTrackEvent event = new PayTrackEvent("mobile_vipend", true, true);
      EventBusHolder.bus.post(event);
   }

   public static void onFreeLoseClick(View it) {
      PayTrackEvent event = new PayTrackEvent("mobile_freelose", true, true);
      EventBusHolder.bus.post(event);
   }

   /**
    * Codes 400 and 402 are dropped without a dialog or a report, as is any code when the context
    * is not an Activity, the activity is finishing or the view is detached. Otherwise the switch
    * picks the action for the code, and every case except 1002 falls through to the client-error
    * report at the end.
    */
   public final void showQuitDialog(int code, Context context, MobileNotifyView view) {
      if (code != 400 && code != 402) {
         if (context instanceof Activity) {
            if (!((Activity)context).isFinishing() && ViewCompat.isAttachedToWindow(view)) {
               final QuitClickListener quitListener = new QuitClickListener(context);
               final GameSession session = ActivityUtils.getGameSession(context);
               QuitDialogView.QuitItem item;
               switch(code) {
               case 0:
                  // A normal close shows nothing and is only reported.
                  break;
               // Codes 403 and 1213 share the timeout message.
               case 403:
               case 1213:
                  item = new QuitDialogView.QuitItem(R.string.gaming_quit_reason_timeout, quitListener);
                  item.urgent = true;
                  view.on(item);
                  break;
               // The idle tip is posted through the session instead of being shown at once. The
               // early return skips the client-error report for this code.
               case 1002:
                  session.post(() -> showIdleQuitTip(quitListener));
                  return;
               // The "no time left" dialog cannot be cancelled. Its cancel button quits. Its
               // confirm button either posts a download-game prompt whose callback finishes the
               // activity, or, when the config flag is on, opens the mini dialog, whose second
               // callback runs the quit listener.
               case 1208:
                  item = new QuitDialogView.QuitItem();
                  item.title = EnhanceSdk.getContext().getString(R.string.gaming_continue_game_no_time);
                  item.withSure(R.string.gaming_obtain_more_time, it -> {
                     if (!MiniConfig.INSTANCE.isSupportTimeEnabled()) {
                        MiniDownloadGameHandler.MiniDownloadGameEvent event = new MiniDownloadGameHandler.MiniDownloadGameEvent(true, () -> {
                           Activity activity = (Activity)context;
                           if (activity.isFinishing()) {
                              return Unit.INSTANCE;
                           }
                           ActivityUtils.finishActivity(activity);
                           return Unit.INSTANCE;
                        });
                        view.on(event);
                     } else {
                        Activity activity = (Activity)context;
                        if (activity.isFinishing()) {
                           return;
                        }

                        ServiceLocator.get(MiniDialogHandler.class)
                           .showDialog(activity, null, () -> {}, () -> quitListener.onClick(null), -1);
                     }
                  });
                  item.withCancel(R.string.common_cancel, quitListener);
                  item.cancelable = false;
                  item.urgent = true;
                  view.on(item);
                  break;
               case 1512:
                  // Retry the connection up to three times before giving up.
                  if (++this.retryCount > 3) {
                     // The code is rewritten so the report below records 1501. For example, the
                     // first three 1512 events bring retryCount to 1, 2 and 3 and restart the
                     // session. The fourth brings it to 4, shows the dialog and reports 1501.
                     code = 1501;
                     item = new QuitDialogView.QuitItem(context.getString(R.string.gaming_quit_reason_unknown, Integer.valueOf(1501)), quitListener);
                     item.urgent = true;
                     view.on(item);
                  } else {
                     // Restarts the session with the same runtime request. No dialog is shown, but
                     // 1512 is still reported below.
                     session.start(session.getRuntimeRequest());
                  }
                  break;
               case 2001:
                  item = new QuitDialogView.QuitItem(R.string.gaming_quit_reason_switch, quitListener);
                  item.urgent = true;
                  view.on(item);
                  break;
               // Builds the message with one phrase highlighted in the given color, and uses the
               // membership-renewal listener for the confirm button.
               case 2005:
                  SpannableStringBuilder builder = ExtFunctionsKt.highlightText("您的会员已过期7天以上，已回收云手机\n续费会员可再次获得会员版云手机", new String[]{"已过期7天以上"}, 0xFFFF6A00);
                  View.OnClickListener vipEndListener = MobileNotifyView::onVipEndClick;
                  item = new QuitDialogView.QuitItem("温馨提示", "马上续费", builder, "取消", vipEndListener, quitListener);
                  item.urgent = true;
                  view.on(item);
                  break;
               case 2006:
                  View.OnClickListener freeLoseListener = MobileNotifyView::onFreeLoseClick;
                  item = new QuitDialogView.QuitItem("您的云手机体验资格已到期", "成为会员", "签到可领云手机体验资格\n或成为会员获得会员版云手机", "取消", freeLoseListener, quitListener);
                  item.urgent = true;
                  view.on(item);
                  break;
               case 2008:
                  item = new QuitDialogView.QuitItem(R.string.gaming_play_other_game_while_room_close, quitListener);
                  item.urgent = true;
                  view.on(item);
                  break;
               // Closes the room for other subscribers and finishes the activity without showing a
               // dialog.
               case 2009:
                  RoomCloseEvent event = new RoomCloseEvent();
                  EventBusHolder.bus.post(event);
                  finishActivity(quitListener.context, null);
                  break;
               // Any unrecognised code shows the generic message with the numeric code formatted
               // into it.
               default:
                  item = new QuitDialogView.QuitItem(context.getString(R.string.gaming_quit_reason_unknown, Integer.valueOf(code)), quitListener);
                  item.urgent = true;
                  view.on(item);
               }

               // The report map stays empty when the session has no runtime request, so the report
               // then carries only the code.
               HashMap mutableMap = new HashMap<>();
               if (session.getRuntimeRequest() != null) {
                  mutableMap.put("region", session.getRuntimeRequest().region);
                  mutableMap.put("region_name", session.getRuntimeRequest().regionName);
                  mutableMap.put("device_type", DevicesUtils.getDeviceType());
               }

               ((ReporterImpl)EnhanceSdk.getReporter()).reportClientError(code, mutableMap);
            }
         }
      }
   }

   /**
    * Goes through on(QuitItem), so the tip appears only while the view is attached and no quit
    * dialog is already showing.
    */
   public void showIdleQuitTip(View.OnClickListener quitListener) {
      QuitDialogView.QuitItem item = new QuitDialogView.QuitItem(R.string.gaming_idle_quit_game_tip, quitListener);
      item.urgent = true;
      this.on(item);
   }

   /**
    * Ignores events with empty text or a duration that is not positive.
    */
   @Subscribe("net poor full speed download")
   public void on(NetPoorDialog.NetPoorFullSpeedEvent event) {
      if (!TextUtils.isEmpty(event.text) && event.durationMs > 0L) {
         if (this.netPoorDialog == null) {
            this.netPoorDialog = new NetPoorDialog();
         }

         NetPoorDialog dialog = this.netPoorDialog;
         if (ViewCompat.isAttachedToWindow(this) && !TextUtils.isEmpty(event.text)) {
            if (dialog.layout == null) {
               Context context = this.getContext();
               boolean portrait = false;
               if (context != null) {
                  Resources resources = context.getResources();
                  if (resources != null) {
                     Configuration configuration = resources.getConfiguration();
                     // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT. With no context,
                     // resources or configuration, the landscape layout is used.
                     if (configuration != null && configuration.orientation == 1) {
                        portrait = true;
                     }
                  }
               }

               int layoutRes = portrait ? R.layout.gaming_notify_net_poor_full_speed_download_port : R.layout.gaming_notify_net_poor_full_speed_download;
               // Inflating with this view as root attaches the layout here and returns this view,
               // so the lookups and the layout listener act on the whole overlay.
               View view = LayoutInflater.from(this.getContext()).inflate(layoutRes, this);
               dialog.layout = (LinearLayout)view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_layout);
               dialog.messageText = (TextView)view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_text);
               dialog.sureButton = (Button)view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_sure_btn);
               dialog.cancelButton = (Button)view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_cancel_btn);
               view.getViewTreeObserver().addOnGlobalLayoutListener(new NetPoorLayoutListener(view));
            }

            // The fade-out takes the last two seconds of the display time.
            long delayMs = Math.max(0L, event.durationMs - 2000L);
            TextView messageText = dialog.messageText;
            if (messageText != null) {
               messageText.setText(event.text);
            }

            // Every event resets the prompt to fully visible and restarts the fade, so a new event
            // replaces the countdown of an earlier one.
            dialog.layout.setVisibility(View.VISIBLE);
            dialog.layout.setAlpha(1.0F);
            dialog.messageText.setFocusable(false);
            dialog.messageText.setClickable(false);
            // For a 5000 ms duration, the prompt stays opaque for 3000 ms and then fades over 2000
            // ms. For 1500 ms, the delay clamps to 0 and the fade still lasts 2000 ms.
            dialog.layout.animate().alpha(0.0F).setDuration(2000L).setStartDelay(delayMs).setListener(new NetPoorFadeListener(dialog)).start();
            // Listeners are bound again on each event. The cancel listener gets this dialog's
            // views, and the confirm button uses a shared instance.
            dialog.sureButton.setOnClickListener(NetPoorSureListener.INSTANCE);
            dialog.cancelButton.setOnClickListener(new NetPoorCancelListener(dialog));
         }
      }
   }

   /**
    * Subscribes this view first, then its helpers. The closing loading event runs after super, so
    * its attached check passes and loading state shows straight away.
    */
   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      EventBusHolder.bus.register(this);
      this.connectionHandler.attach(this);
      NetworkMonitor2.INSTANCE.addListener(this.networkChangeHandler);
      SessionHandler sessionHandler = this.sessionHandler;
      if (sessionHandler != null) {
         ((RtcReporter)ActivityUtils.getGameSession(this.getContext()).getRtcReporter()).addListener(sessionHandler);
         EventBusHolder.bus.register(sessionHandler);
      }

      NetStatusHandler netStatusHandler = this.netStatusHandler;
      if (netStatusHandler != null) {
         netStatusHandler.register(this.getContext());
      }

      this.on(new InputStateEvent.InputConnectionEvent(true));
   }

   /**
    * Undoes the attach work before calling super. It also dismisses the reconnect notice, cancels
    * the pending upload timeout and stops a running fade.
    */
   @Override
   public void onDetachedFromWindow() {
      EventBusHolder.bus.unregister(this);
      SessionHandler sessionHandler = this.sessionHandler;
      if (sessionHandler != null) {
         ((RtcReporter)ActivityUtils.getGameSession(this.getContext()).getRtcReporter()).removeListener(sessionHandler);
         EventBusHolder.bus.unregister(sessionHandler);
      }

      NetStatusHandler netStatusHandler = this.netStatusHandler;
      if (netStatusHandler != null) {
         netStatusHandler.unregister(this.getContext());
      }

      SessionTracker reconnectHandler = this.reconnectHandler;
      if (reconnectHandler != null) {
         reconnectHandler.dismiss();
      }

      UploadHandler uploadHandler = this.uploadHandler;
      if (uploadHandler != null) {
         uploadHandler.mainHandler.removeCallbacks(uploadHandler.timeoutTask);
      }

      this.connectionHandler.detach();
      NetworkMonitor2.INSTANCE.removeListener(this.networkChangeHandler);
      WeakNetView firstFrameHandler = this.firstFrameHandler;
      if (firstFrameHandler != null) {
         ((RtcReporter)ActivityUtils.getGameSession(this.getContext()).getRtcReporter()).removeListener(firstFrameHandler);
      }

      NetPoorDialog netPoorDialog = this.netPoorDialog;
      if (netPoorDialog != null) {
         LinearLayout layout = netPoorDialog.layout;
         if (layout != null) {
            layout.animate().cancel();
         }
      }

      super.onDetachedFromWindow();
   }

   /**
    * A loading event clears SessionCache.pendingData even when the view is detached, because the
    * clearing happens before the attached check.
    */
   @Subscribe("on_loading_status_change")
   public void on(InputStateEvent.InputConnectionEvent event) {
      if (event.loading) {
         SessionCache.pendingData = null;
      }
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      if (this.loadingStatusHandler == null) {
         this.loadingStatusHandler = new InputStateEvent();
      }
      this.loadingStatusHandler.handle(this, event);
   }

   /**
    * Only one quit dialog shows at a time. An item that arrives while one is showing is dropped
    * here, not queued. The dialog view is inflated into this layout once.
    */
   @Subscribe("on_quit_event")
   public void on(QuitDialogView.QuitItem event) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      QuitDialogView quitView = this.quitView;
      if (quitView != null && quitView.isShowing()) {
         return;
      }
      if (this.quitView == null) {
         this.quitView = new QuitDialogView(LayoutInflater.from(this.getContext()).inflate(R.layout.gaming_view_notify_quit, this));
      }
      this.quitView.show(event);
   }

   /**
    * Removes the cancelled item from the dialog's queue, and dismisses the dialog if that item is
    * the one on screen. Nothing happens before the dialog layout exists.
    */
   @Subscribe("on_dialog_cancel")
   public void on(QuitDialogView.QueuedItem event) {
      QuitDialogView quitView = this.quitView;
      if (quitView != null) {
         QuitDialogView.QuitItem item = event.item;
         if (quitView.layout != null) {
            quitView.queue.remove(item);
            QuitDialogView.QuitItem currentItem = quitView.current;
            if (currentItem != null && currentItem == item) {
               quitView.dismiss();
            }
         }
      }
   }

   /**
    * Hang-up events follow the same gate as other prompts: attached, and no quit dialog showing.
    */
   @Subscribe("on_mobile_hang_out_event")
   public void on(MobileHangUpHandler.MobileHangUpEvent event) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      QuitDialogView quitView = this.quitView;
      if (quitView != null && quitView.isShowing()) {
         return;
      }
      if (this.mobileHangUpHandler == null) {
         this.mobileHangUpHandler = new MobileHangUpHandler(this);
      }
      this.mobileHangUpHandler.handle(event);
   }

   /**
    * Download-game prompts use the same gate. Note that showQuitDialog calls this directly for
    * code 1208 while its own dialog is showing.
    */
   @Subscribe("on_mini_download_game_event")
   public void on(MiniDownloadGameHandler.MiniDownloadGameEvent event) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      QuitDialogView quitView = this.quitView;
      if (quitView != null && quitView.isShowing()) {
         return;
      }
      if (this.miniDownloadGameHandler == null) {
         this.miniDownloadGameHandler = new MiniDownloadGameHandler(this);
      }
      this.miniDownloadGameHandler.handle(event);
   }

   /**
    * Only non-blank fields replace the current texts, so blank ones keep whatever the layout last
    * showed. Both buttons are bound again to the latest event and report which choice was made.
    */
   @Subscribe("on_mini_mobile_network_remind_event")
   public void on(MiniMobileNetworkRemindHandler.MobileNetworkRemindEvent event) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      QuitDialogView quitView = this.quitView;
      if (quitView != null && quitView.isShowing()) {
         return;
      }
      if (this.mobileNetworkRemindHandler == null) {
         this.mobileNetworkRemindHandler = new MiniMobileNetworkRemindHandler(this);
      }
      MiniMobileNetworkRemindHandler handler = this.mobileNetworkRemindHandler;
      FrameLayout root = handler.mBinding.getRoot();
      ExtFunctionsKt.visible(root);
      if (!kotlin.text.StringsKt.isBlank(event.title)) {
         TextView dialogTitle = handler.mBinding.dialogTitle;
         dialogTitle.setText(event.title);
      }
      if (!kotlin.text.StringsKt.isBlank(event.message)) {
         TextView dialogMessage = handler.mBinding.dialogMessage;
         dialogMessage.setText(event.message);
      }
      if (!kotlin.text.StringsKt.isBlank(event.sureText)) {
         Button dialogSure = handler.mBinding.dialogSure;
         dialogSure.setText(event.sureText);
      }
      if (!kotlin.text.StringsKt.isBlank(event.cancelText)) {
         Button dialogCancel = handler.mBinding.dialogCancel;
         dialogCancel.setText(event.cancelText);
      }
      Button sureButton = handler.mBinding.dialogSure;
      sureButton.setOnClickListener(it -> handler.onChoice(event, true));
      Button cancelButton = handler.mBinding.dialogCancel;
      cancelButton.setOnClickListener(it -> handler.onChoice(event, false));
   }

   /**
    * When saving stops, the tip is hidden and its flag reset. While saving, the root is made
    * visible only on the first event of a run, if it is GONE or INVISIBLE. Each event then
    * rewrites the progress text, so a progress of 40 is formatted into the progress string.
    */
   @Subscribe("on_lite_video_save_event")
   public void on(LiteVideoSaveEvent event) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      QuitDialogView quitView = this.quitView;
      if (quitView != null && quitView.isShowing()) {
         return;
      }
      if (this.liteVideoTipsHandler == null) {
         this.liteVideoTipsHandler = new LiteVideoTipsHandler(this);
      }
      LiteVideoTipsHandler handler = this.liteVideoTipsHandler;
      if (!event.saving) {
         handler.showing = false;
         ViewGroup root = handler.binding.getRoot();
         root.setVisibility(View.GONE);
      } else {
         if (!handler.showing) {
            ViewGroup root = handler.binding.getRoot();
            ViewGroup shownRoot;
            if (root.getVisibility() != View.INVISIBLE) {
               ViewGroup currentRoot = handler.binding.getRoot();
               if (currentRoot.getVisibility() == View.GONE) {
                  shownRoot = handler.binding.getRoot();
                  shownRoot.setVisibility(View.VISIBLE);
               }
            } else {
               shownRoot = handler.binding.getRoot();
               shownRoot.setVisibility(View.VISIBLE);
            }
         }
         handler.showing = true;
         int progress = event.progress;
         TextView progressText = handler.binding.gamingMobileSaveLiteVideosText;
         progressText.setText(CGApp.getContext().getString(R.string.gaming_lite_video_save_progress, Integer.valueOf(progress)));
      }
   }

   /**
    * Server errors go straight to showQuitDialog with their code.
    */
   @Subscribe("on_error")
   public void on(ErrorData errorData) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      this.showQuitDialog(errorData.code, this.getContext(), this);
   }

   /**
    * Close codes are only logged while a quit dialog or reconnect notice is showing. Code 0 with
    * an Activity context finishes the activity directly, without a dialog or a report. Any other
    * code goes to showQuitDialog.
    */
   @Subscribe("on_close")
   public void on(CloseData closeData) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      QuitDialogView quitView = this.quitView;
      if (quitView == null || !quitView.isShowing()) {
         SessionTracker reconnectHandler = this.reconnectHandler;
         if (reconnectHandler == null || !reconnectHandler.isShowing()) {
            if (closeData.code == 0 && this.getContext() instanceof Activity) {
               Activity activity = (Activity)this.getContext();
               if (activity.isFinishing()) {
                  return;
               }
               ActivityUtils.finishActivity(activity);
               return;
            }
            this.showQuitDialog(closeData.code, this.getContext(), this);
            return;
         }
      }
      Logger.info("skipping close code:", closeData.code);
   }

   @Subscribe("on_center_toast")
   public void on(CenterToastHandler.CenterToastEvent toast) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      if (this.centerToastHandler == null) {
         this.centerToastHandler = new CenterToastHandler();
      }
      this.centerToastHandler.show(toast, this);
   }

   /**
    * Converts to a center toast only when there is a message, the duration is positive, and the
    * toast is flagged for the game or the app.
    */
   @Subscribe("logic center toast in game")
   public void on(ResponseSupport1080 toast) {
      if (!TextUtils.isEmpty(toast.getMsg()) && toast.getDurationMs() > 0
            && (toast.isToastInGame() || toast.isToastInApp())) {
         this.on(new CenterToastHandler.CenterToastEvent(toast.getMsg(), toast.getDurationMs()));
      }
   }

   /**
    * Shows the mini dialog with no callbacks, then finishes the activity when the event asks for
    * it.
    */
   @Subscribe("on_change")
   public void on(PayTrackEvent event) {
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      Activity activity = ActivityUtils.getActivity(this);
      if (activity != null) {
         ServiceLocator.get(MiniDialogHandler.class).showDialog(activity, null, null, null, -1);
         if (event.finish) {
            ActivityUtils.finishActivity(activity);
         }
      }
   }

   /**
    * Not gated on attachment. The first event creates and registers the handler, and later events
    * only update its status.
    */
   @Subscribe("net_status_change")
   public void on(NotifyDialogView.NetStatusEvent netStatus) {
      if (this.netStatusHandler == null) {
         (this.netStatusHandler = new NetStatusHandler(this.getContext(), this)).register(this.getContext());
      }
      this.netStatusHandler.update(netStatus.status);
   }

   /**
    * Not gated on attachment. The tracker created here is dismissed in onDetachedFromWindow.
    */
   @Subscribe("reconnect_status_change")
   public void on(SessionTracker.ReconnectStatusEvent event) {
      if (this.reconnectHandler == null) {
         this.reconnectHandler = new SessionTracker();
      }
      this.reconnectHandler.update(this, event);
   }

   @Subscribe("on_net_poor")
   public void on(NetPoorHandler.PoorNetEvent event) {
      if (this.netPoorHandler == null) {
         this.netPoorHandler = new NetPoorHandler(this);
      }
      this.netPoorHandler.handle(event);
   }

   /**
    * The upload handler is created once with the session's event callback. Its timeout task is
    * cancelled on detach.
    */
   @Subscribe("on_upload_event")
   public void on(UploadHandler.UploadEvent event) {
      if (this.uploadHandler == null) {
         this.uploadHandler = new UploadHandler(this, ActivityUtils.getGameSession(this.getContext()).getEventCallback(), 0);
      }
      // On the cloud-phone screen the in-game panel shows the event and hands an uploaded url to the game.
      GamingPanelController panel = this.getContext() instanceof MobileActivity ? ((MobileActivity) this.getContext()).panel : null;
      if (panel != null) {
         panel.uploadHandler = this.uploadHandler;
         // When the panel handles the result, this view's own onUploadEvent is skipped.
         panel.onUploadResult(this, event);
         return;
      }
      this.uploadHandler.onUploadEvent(event);
   }

   @Subscribe("on_free_time_limit")
   public void on(FreeTimeLimitHandler.FreeTimeLimitEvent event) {
      if (this.freeTimeLimitHandler == null) {
         this.freeTimeLimitHandler = new FreeTimeLimitHandler(this);
      }
      this.freeTimeLimitHandler.handle(event);
   }

   /**
    * The tip is shown only while attached, and only if the event allows showing over a dialog or
    * no quit dialog is showing. The callback always receives the outcome, even when nothing was
    * shown.
    */
   @Subscribe("on_user_idle_tip")
   public void on(UserIdleTipHandler.UserIdleTipEvent event) {
      QuitDialogView quitView = this.quitView;
      boolean shown = false;
      boolean dialogShowing = quitView != null && quitView.isShowing();
      if (ViewCompat.isAttachedToWindow(this) && (!event.skipIfDialogShowing || !dialogShowing)) {
         shown = true;
      }
      if (shown) {
         if (this.userIdleTipHandler == null) {
            this.userIdleTipHandler = new UserIdleTipHandler(this);
         }
         this.userIdleTipHandler.handle(event);
         // Routes through showQuitDialog's 1002 case, which posts the idle quit tip on the
         // session.
         if (event.quitGame) {
            this.showQuitDialog(1002, this.getContext(), this);
         }
      }
      Function1<Boolean, Unit> callback = event.callback;
      if (callback != null) {
         callback.invoke(shown);
      }
   }

   /**
    * Only toasts flagged for the game are shown; the in-app flag is not checked here.
    */
   @Subscribe("logic toast in game")
   public void on(ResponseToast toast) {
      if (TextUtils.isEmpty(toast.getMsg())) {
         return;
      }
      if (!ViewCompat.isAttachedToWindow(this)) {
         return;
      }
      if (toast.isToastInGame()) {
         DensityUtil.showToast(toast.getMsg());
      }
   }

   /**
    * Toasts that qualify, as in the center-toast handler, are reposted as TopToastEvent for
    * another subscriber to show.
    */
   @Subscribe("logic top toast in game")
   public void on(ResponseTopToast toast) {
      if (!TextUtils.isEmpty(toast.getMsg()) && toast.getDurationMs() > 0
            && (toast.isToastInGame() || toast.isToastInApp())) {
         // Each config switch drops toasts with one business-type and exhausted-type pair. For
         // example, with the card switch on, a toast of type 4 with exhausted type 3 is dropped.
         if (MiniConfig2.INSTANCE.skipMobileTimeExhaustedToast() && toast.getBusinessType() == 4 && toast.getBusinessExhaustedType() == 1
               || MiniConfig2.INSTANCE.skipMobileCardExhaustedToast() && toast.getBusinessType() == 4 && toast.getBusinessExhaustedType() == 3
               || MiniConfig2.INSTANCE.skipPcTimeExhaustedToast() && toast.getBusinessType() == 3 && toast.getBusinessExhaustedType() == 2) {
            return;
         }
         TopToastEvent event = new TopToastEvent(toast.getMsg(), toast.getDurationMs());
         EventBusHolder.bus.post(event);
      }
   }

   /**
    * Each first-frame event creates a new weak-network view and replaces the field. That view
    * registers after the configured number of seconds, 10 by default, which makes a 10000 ms
    * delay.
    */
   @Subscribe("first frame reach")
   public void on(PendingTaskDone frameEvent) {
      WeakNetView weakNetView = new WeakNetView(this.getContext(), this);
      this.firstFrameHandler = weakNetView;
      Context context = this.getContext();
      Handler handler = weakNetView.handler;
      handler.postDelayed(() -> weakNetView.register(context), MiniConfig2.INSTANCE.getInt("mini", "weak_net_remind_time", 10) * 1000L);
   }

   /**
    * Creates the connection and network-change handlers for every instance. The session handler
    * exists only when an account is logged in at construction time.
    */
   public MobileNotifyView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.connectionHandler = new PaymentBallHandler();
      this.networkChangeHandler = new NewWorkChangeHandler();
      if (ServiceLocator.get(MiniAccountManager.class).isLoggedIn()) {
         this.sessionHandler = new SessionHandler(this.getContext(), this);
      }

   }

}
