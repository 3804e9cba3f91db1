/*
 * Watches a player's billing while a cloud game runs, and prompts them when their time or coins
 * run low. `attach` loads recharge offers and settings, then starts a loop. Each pass fetches the
 * user's account and the game's remaining time, picks a delay until the next check from free
 * seconds or coin balance, and reposts the single `checkRunnable` on the container. `PaymentState`
 * keeps the last responses and the once-per-attach tip flags. Its handlers return the next delay
 * in ms, or -1 to stop. Tips go out as `CommonDialogConfig` events, alongside a minutes-left ball,
 * a pay-or-quit gate and cloud PC or phone notices. `detach` must run to remove every posted
 * runnable and unregister from the event bus.
 */
package gaming.ui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloud.push.data.ResponsePcWeekExpired;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.net.PcRechargeResponse;
import com.netease.android.cloudgame.gaming.view.notify.MiniDownloadGameHandler;
import com.netease.android.cloudgame.gaming.data.GameInfo;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.EnhanceSdk;
import app.dialog.CommonDialogConfig;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.GameSession;
import app.log.Logger;
import app.mini.MiniAccountManager;
import app.mini.MiniDialogHandler;
import app.api.ApiPaths;
import app.core.ServiceLocator;
import app.settings.GamingConfig;
import app.text.SpanUtils;
import app.ui.dialog.CommonDialog;
import app.ui.dialog.DialogFactory;
import gaming.touch.ActivityUtils;
import kotlin.Unit;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and read directly by `PaymentState` and the static helpers, so they all
 * share one handler's state.
 */
public final class PaymentBallHandler {
  /**
   * Hosts the inflated ball views and posts every delayed runnable; while it is null, scheduling,
   * ball inflation and the delayed tips are skipped.
   */
  public FrameLayout container;
  /**
   * Taken from the container's context in `attach`. A null session, or one without a runtime
   * request or token, stops every fetch before it is sent.
   */
  public GameSession gameSession = null;

  // periodic status check, rescheduled after every user info refresh
  public final Runnable checkRunnable = this::refreshStatus;

  public Button payButton;
  public ImageView fobButton;
  public TextView leftText;
  public ImageView icon;
  /**
   * Root of whichever ball layout was inflated first. Both inflate paths check it for null, so the
   * plain ball and the first-order ball are never both inflated.
   */
  public View notifyLayout;
  /**
   * Kept, like the runnables below, so that `detach` can remove them. `trialRunnable` and
   * `freeRunnable` are also checked for null, so each of those tips is posted at most once.
   */
  public Runnable syncRunnable = null;
  public Runnable trialRunnable = null;
  public final PaymentState state = new PaymentState();
  public Runnable freeRunnable = null;
  public Runnable exceedRunnable = null;

  /**
   * When true, `handlePcUserInfo` skips the paid user's free-minutes countdown and the notice that
   * free time has run out, and goes straight to the coin checks.
   */
  public boolean paused = false;


  /**
   * Posted on every successful user fetch by `refreshStatus` and by the sync subscriber.
   */
  public static final class UserInfoEvent {
    public UserInfoResponse userInfo;

    public UserInfoEvent(UserInfoResponse userInfo) {
      this.userInfo = userInfo;
    }
  }

  public interface UserInfoCallback {
    void onUserInfo(UserInfoResponse userInfo);
  }

  /**
   * The callback gets the cached user info at once, which may still be null, before a fresh fetch
   * updates the state.
   */
  public static final class SyncUserInfoEvent {
    public final UserInfoCallback callback;

    public SyncUserInfoEvent(UserInfoCallback callback) {
      this.callback = callback;
    }
  }

  public interface TrialRemainCallback {
    void onTrialRemain(TrialGameRemainResp trialRemain);
  }

  /**
   * Same pattern as `SyncUserInfoEvent`, but for the trial-remain response.
   */
  public static final class TrialRemainEvent {
    public final TrialRemainCallback callback;

    public TrialRemainEvent(TrialRemainCallback callback) {
      this.callback = callback;
    }
  }

  public interface GameInfoCallback {
    void onGameInfo(GameInfo gameInfo);
  }

  /**
   * Its callback runs only when the game info request succeeds; errors are ignored.
   */
  public static final class GameInfoEvent {
    public GameInfoCallback callback;

    public GameInfoEvent(GameInfoCallback callback) {
      this.callback = callback;
    }
  }

  /**
   * Last server responses and tip flags. As an inner class it reads the outer `container`,
   * `gameSession` and runnables directly; its static methods take the state as `s` and reach the
   * handler through `owner()`.
   */
  public class PaymentState {
    public UserInfoResponse userInfo = null;
    public PcRechargeResponse pcRecharge = null;
    public CommonSettingResponse commonSetting = null;
    public TrialGameRemainResp trialRemain = null;

    /**
     * True when the recharge list is empty or its first offer is not a first recharge. When it is
     * false and both `pcRecharge` and `userInfo` are set, the first-recharge wording and ball are
     * used.
     */
    public boolean noFreeTime = false;
    /**
     * `handlePcUserInfo` only ever sets this to true, so a PC user once seen as VIP stays on the
     * coin branch; `handleMobileUserInfo` overwrites it with `isVip`.
     */
    public boolean paidPc = false;

    /**
     * These five tip flags are cleared in `attach`, so each tip shows at most once per attach
     * unless a handler resets it.
     */
    public boolean freeTipShown = false;
    public boolean freeCountdownTipShown = false;

    public boolean noTimeTipShown = false;
    public boolean coinsLowTipShown = false;
    public boolean fifteenTipShown = false;

    /**
     * Time of the last low-balance tip, used to limit those tips to one per 60 s.
     */
    public long lastTipTime = 0;

    /**
     * Three states: null means not yet checked, true means the game was free at the last check,
     * false means it was not free. This separates "free from the start", "became free mid-play"
     * and "free just ended".
     */
    public Boolean gameFreeActive = null;
    /**
     * Stops the "free until" notice from repeating; it is cleared again when the free period ends.
     */
    public boolean freeEndShown = false;
    /**
     * Makes the limit-message tip in `checkGameFree` get scheduled at most once.
     */
    public boolean limitTipScheduled = false;

    private PaymentBallHandler owner() {
      return PaymentBallHandler.this;
    }

    /**
     * Only the first offer is read. For example, `[{firstRecharge: true}]` gives `noFreeTime`
     * false and `pcRecharge` set, while an empty list sets `noFreeTime` true and leaves
     * `pcRecharge` unchanged.
     */
    public static void onRechargeList(PaymentState s, List<PcRechargeResponse> response) {
      if (response.isEmpty()) {
        s.noFreeTime = true;
      } else {
        s.noFreeTime = !response.get(0).firstRecharge;
        s.pcRecharge = response.get(0);
      }
    }

    /**
     * 手机云游戏提示
     */
    public static void showMobileCloudTips(PaymentState s, UserInfoResponse userInfoResponse) {
      // Runs only for cloud-phone runtimes; every other session returns without a dialog.
      if (s.owner().gameSession == null
          || s.owner().gameSession.getRuntimeRequest() == null
          || !s.owner().gameSession.getRuntimeRequest().isCloudMobile()) {
        return;
      }
      // Four tips types are tried in order. Each shows one dialog, then reports that tips type to
      // the server through `fetchMobileTips`.
      if (userInfoResponse.isCloudMobileTypeExp()) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        // Server times are epoch seconds; multiplying by `1000L` does the conversion to
        // milliseconds in long arithmetic.
        String time =
            simpleDateFormat.format(new Date(userInfoResponse.getMobileVipEndTime() * 1000L));
        SpannableStringBuilder messageStr = SpanUtils.highlight(String.format("已获赠体验版云手机，体验有效期至%s\n"
            + "云手机下载安装游戏不占用本地容量\n"
            + "使用云手机需消耗您的每日免费手游时长\n"
            + "示例平台只提供技术服务和服务器资源\n"
            + "成为会员可享更高容量，更高画质的云手机，云手机在会员期间保持有效\n"
            + "示例平台只提供技术服务和服务器资源", time), "不占用本地容量");
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("温馨提示", null);
        builder.message = messageStr;
        builder.sureText = "好的";
        builder.sureListener = NoopClickListenerE.instance;
        builder.show();
        fetchMobileTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.cloudMobileTipsType);
      } else if (userInfoResponse.isCloudMobileTypeVip()) {
        SpannableStringBuilder messageStr = SpanUtils.highlight("已获得会员版云手机并分配专属硬盘\n"
            + "会员版云手机在会员有效期间保持有效\n"
            + "会员过期后不续费将回收云手机\n"
            + "云手机下载安装游戏不占用本地容量\n"
            + "示例平台只提供技术服务和服务器资源", "会员有效期间", "不占用本地容量");
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("温馨提示", null);
        builder.message = messageStr;
        builder.sureText = "好的";
        builder.sureListener = v -> {
        };
        builder.show();
        fetchMobileTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.cloudMobileTipsType);
      } else if (userInfoResponse.isCloudMobileTypeExpiredVip()) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        // The recycle date is the VIP end plus `vipCloudMobileRecycleDays` whole days. For
        // example, 7 days adds 7 × 86,400,000 = 604,800,000 ms to the end time.
        String recycleTime = simpleDateFormat.format(
            new Date(userInfoResponse.getMobileVipEndTime() * 1000L
                + (1000L * userInfoResponse.vipCloudMobileRecycleDays * 24 * 60 * 60)));
        SpannableStringBuilder messageStr = SpanUtils.highlight(String.format("您的会员已过期，%s，系统将回收云手机\n"
            + "续费可继续保留会员版云手机", recycleTime), recycleTime);
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("温馨提示", null);
        builder.message = messageStr;
        builder.sureText = "保留云手机";
        builder.sureListener = PaymentState::onMobileVipKeepClick;
        builder.cancelText = "取消";
        builder.cancelListener = null;
        builder.show();
        fetchMobileTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.cloudMobileTipsType);
      } else if (userInfoResponse.cloudMobileTipsType.contains("exp")) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String time = simpleDateFormat.format(
            new Date(userInfoResponse.cloudMobileRecycleTime * 1000L));
        SpannableStringBuilder messageStr = SpanUtils.highlight(String.format("体验版云手机有效期至%s\n"
            + "有效期后将回收体验版云手机\n"
            + "成为会员可享会员版云手机，更高容量，更高画质", time), time);
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("温馨提示", null);
        builder.message = messageStr;
        builder.sureText = "获取会员版云手机";
        builder.sureListener = PaymentState::onMobileFreeGetClick;
        builder.cancelText = "取消";
        builder.cancelListener = null;
        builder.show();
        fetchMobileTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.cloudMobileTipsType);
      }
    }

    /**
     * 个人云电脑提示
     */
    public static void showPcCloudTips(PaymentState s, UserInfoResponse userInfoResponse) {
      // Runs only for cloud-PC runtimes.
      if (s.owner().gameSession == null
          || s.owner().gameSession.getRuntimeRequest() == null
          || !s.owner().gameSession.getRuntimeRequest().isCloudPc()) {
        return;
      }
      // New, about-to-expire and recreated PCs each get one dialog, and the tips type is then
      // reported through `fetchPcTips`.
      if (userInfoResponse.isCloudPcTypeNew()) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String time =
            simpleDateFormat.format(new Date(userInfoResponse.getCloudPcExpireTime() * 1000L));
        SpannableStringBuilder messageStr = SpanUtils.highlight(String.format("(1)已获赠专属云电脑并分配独立%sG数据盘，您可随意使用，免费体验期于%s截止\n"
            + "(2)过期后如不延长云电脑有效期，系统将清空数据盘并回收云电脑\n"
            + "(3)以上为当前规则，后续将可能有调整，敬请留意\n"
            + "示例平台只提供技术服务和服务器资源\n"
            + "该内容仅适用于普通云电脑，高配云电脑暂不支持使用数据盘",
            userInfoResponse.getPCDataQuotaGB(), time), "专属云电脑", userInfoResponse.getPCDataQuotaGB() + "G", time, "示例平台只提供技术服务和服务器资源", "该内容仅适用于普通云电脑，高配云电脑暂不支持使用数据盘");
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("欢迎使用云电脑", null);
        builder.message = messageStr;
        builder.sureText = "好的";
        builder.sureListener = NoopClickListener.instance;
        builder.show();
        fetchPcTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.getCloudPcType());
      } else if (userInfoResponse.isCloudPcTypeToExpired()) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String time =
            simpleDateFormat.format(new Date(userInfoResponse.getCloudPcExpireTime() * 1000L));
        SpannableStringBuilder messageStr = SpanUtils.highlight(String.format("(1)您的云电脑将于%s过期\n"
            + "(2)截止日期前付费即可延长云电脑内数据保留期限，否则系统将清空数据盘并回收云电脑\n"
            + "该内容仅适用于普通云电脑，高配云电脑暂不支持使用数据盘", time), time, "付费", "延长", "该内容仅适用于普通云电脑，高配云电脑暂不支持使用数据盘");
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("数据盘即将过期", null);
        builder.message = messageStr;
        builder.cancelText = "暂不考虑";
        builder.cancelListener = NoopClickListenerC.instance;
        builder.sureText = "前往延期";
        builder.sureListener = PaymentState::onExpireRenewClick;
        builder.show();
        fetchPcTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.getCloudPcType());
        ((ReporterImpl) EnhanceSdk.getReporter()).report(ReportLevel.NORMAL, "expire_apk_inner", null);
      } else if (userInfoResponse.isCloudPcTypeRecreated()) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String oldEndTime = simpleDateFormat.format(
            new Date(userInfoResponse.getCloudPcLastExpireTime() * 1000L));
        String recycleTime = simpleDateFormat.format(
            new Date(userInfoResponse.getCloudPcRecycledDate() * 1000L));
        String newEndTime = simpleDateFormat.format(
            new Date(userInfoResponse.getCloudPcExpireTime() * 1000L));
        SpannableStringBuilder messageStr = SpanUtils.highlight(String.format("(1)由于您先前未及时延长有效期，云电脑已于%s过期，并于%s被回收\n"
            + "(2)目前已根据您的续费情况，分配独立%sG数据盘，有效期至%s\n"
            + "示例平台只提供技术服务和服务器资源\n"
            + "该内容仅适用于普通云电脑，高配云电脑暂不支持使用数据盘",
            oldEndTime, recycleTime, userInfoResponse.getPCDataQuotaGB(), newEndTime), oldEndTime, recycleTime,
            userInfoResponse.getPCDataQuotaGB() + "G", newEndTime, "示例平台只提供技术服务和服务器资源", "该内容仅适用于普通云电脑，高配云电脑暂不支持使用数据盘");
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem("云电脑已重建", null);
        builder.message = messageStr;
        builder.sureText = "好的";
        builder.sureListener = NoopClickListener.instance;
        builder.show();
        fetchPcTips(s.owner(), s.owner().gameSession.getRuntimeRequest(), userInfoResponse.getCloudPcType());
      }
    }

    /**
     * Builds the blocking pay-or-quit dialog. `coupon` is the corner-mark tip from
     * `showPaymentGate`, and links in the message open through `onShowExceedUrl`.
     */
    public static void showPaymentDialog(PaymentState s,
        Activity activity,
        View.OnClickListener sure,
        View.OnClickListener cancel,
        boolean isPcVip, String coupon) {

      // The message key comes from the `PCgame_free_time` config. A paid user gets
      // `exhausted_in_game_paid`. An unpaid user with a first-recharge offer and loaded user info
      // gets `exhausted_in_game_first`. Anyone else gets `exhausted_in_game_free`.
      CommonDialog commonDialog = DialogFactory.instance.create(activity,
          s.paidPc ? EnhanceSdk.getContext()
              .getString(R.string.gaming_payment_title_no_coin) :
              EnhanceSdk.getContext().getString(R.string.gaming_payment_title_no_time),
          GamingConfig.instance.getString("PCgame_free_time", s.paidPc ?
                  "exhausted_in_game_paid" :
                  (!s.noFreeTime && s.pcRecharge != null && s.userInfo != null) ?
                      "exhausted_in_game_first" : "exhausted_in_game_free", ""),
          !s.paidPc && !s.noFreeTime ? EnhanceSdk.getContext()
              .getString(R.string.gaming_payment_sure_charge_first) :
              EnhanceSdk.getContext().getString(R.string.gaming_payment_sure_charge),
          EnhanceSdk.getContext().getString(R.string.gaming_payment_quit_game),
          sure, cancel, coupon, (view, url) -> s.onShowExceedUrl(view, url));
      // Back and outside taps are disabled, so the player has to choose buy or quit.
      commonDialog.setCancelable(false);
      commonDialog.setCanceledOnTouchOutside(false);
      // The show event is named after the same three cases as the message, so analytics matches
      // the text shown.
      if (s.paidPc) {
        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PCingame_paid_show", null);
      } else if (s.noFreeTime) {
        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PCingame_nofreetime_show", null);
      } else {
        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PCingame_firstbuy_show", null);
      }
      // For VIPs the show is posted through the session; if the session is null the dialog is not
      // shown at all.
      if (isPcVip) {
        GameSession session = s.owner().gameSession;
        if (session != null) {
          session.post(commonDialog::show);
        }
      } else {
        commonDialog.show();
      }
    }

    /**
     * Returns a delay in ms while the game is free, 3000 right after a free period ends, or -1 so
     * the caller goes on with normal billing checks.
     */
    public int checkGameFree(UserInfoResponse userInfoResponse) {
      if (userInfoResponse.isGameFree()) {
        // This is the first check and the game is already free, so the "free until" notice is
        // shown once, with wording chosen from the trial's limit or daily message.
        if (gameFreeActive == null && !freeEndShown) {
          freeEndShown = true;
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分",
              Locale.CHINA);
          String endTime =
              simpleDateFormat.format(new Date(userInfoResponse.getGameFreeEndTime() * 1000L));
          TrialGameRemainResp trial = trialRemain;
          if (trial != null) {
            if (trial.isLimit()) {
              String limit = trialRemain.getLimitMessage();
              if (!TextUtils.isEmpty(limit)) {
                EventBusHolder.instance.post(new CommonDialogConfig(limit + "，时长用完后无法进入该游戏"));
              } else {
                EventBusHolder.instance.post(new CommonDialogConfig("该游戏限免有效期截止至" + endTime));
              }
            } else if (trial.isDaily()) {
              String msg = trialRemain.getDailyMessage();
              if (!TextUtils.isEmpty(msg)) {
                EventBusHolder.instance.post(new CommonDialogConfig("限免至" + endTime + "，" + msg));
              } else {
                EventBusHolder.instance.post(new CommonDialogConfig("该游戏限免有效期截止至" + endTime));
              }
            } else {
              EventBusHolder.instance.post(new CommonDialogConfig("该游戏限免有效期截止至" + endTime));
            }
          } else {
            EventBusHolder.instance.post(new CommonDialogConfig("该游戏限免有效期截止至" + endTime));
          }
        } else if (gameFreeActive != null && !gameFreeActive && !freeEndShown) {
          // the game became free while playing
          freeEndShown = true;
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分",
              Locale.CHINA);
          String endTime =
              simpleDateFormat.format(new Date(userInfoResponse.getGameFreeEndTime() * 1000L));
          TrialGameRemainResp trial = trialRemain;
          if (trial != null) {
            if (trial.isLimit()) {
              String limit = trialRemain.getLimitMessage();
              if (!TextUtils.isEmpty(limit)) {
                EventBusHolder.instance.post(new CommonDialogConfig(limit + "，时长用完后无法进入该游戏"));
              } else {
                EventBusHolder.instance.post(new CommonDialogConfig("该游戏开始限免，有效期截止至" + endTime));
              }
            } else if (trial.isDaily()) {
              String msg = trialRemain.getDailyMessage();
              if (!TextUtils.isEmpty(msg)) {
                EventBusHolder.instance.post(new CommonDialogConfig("限免至" + endTime + "，" + msg));
              } else {
                EventBusHolder.instance.post(new CommonDialogConfig("该游戏限免有效期截止至" + endTime));
              }
            } else {
              EventBusHolder.instance.post(new CommonDialogConfig("该游戏开始限免，有效期截止至" + endTime));
            }
          } else {
            EventBusHolder.instance.post(new CommonDialogConfig("该游戏开始限免，有效期截止至" + endTime));
          }
        }
        // The delay is capped by the free time left. 1500 s left gives 1,500,000 ms, over 600,000,
        // so 600000 is returned; 120 s gives 60000; 45 s gives 45000, which lands the check at the
        // end.
        long endMs = userInfoResponse.getGameFreeSecondLeft() * 1000L;
        gameFreeActive = true;
        if (endMs > 600000) {
          return 600000;
        } else if (endMs > 60000) {
          return 60000;
        } else {
          return (int) endMs;
        }
      } else if (gameFreeActive != null && gameFreeActive) {
        EventBusHolder.instance.post(new CommonDialogConfig(
            EnhanceSdk.getContext().getString(R.string.common_game_free_end_tip)));
        freeEndShown = false;
        gameFreeActive = false;
        return 3000;
      }
      // Not free. A time-limited trial with a message schedules its warning once, 3 s later,
      // through `exceedRunnable` so that `detach` can cancel it.
      gameFreeActive = false;
      if (trialRemain != null && trialRemain.isLimit() && !limitTipScheduled) {
        String limit = trialRemain.getLimitMessage();
        if (!TextUtils.isEmpty(limit)) {
          limitTipScheduled = true;
          if (container != null) {
            exceedRunnable = () -> EventBusHolder.instance.post(
                new CommonDialogConfig(limit + "，时长用完后无法进入该游戏"));
            container.postDelayed(exceedRunnable, 3000);
          }
        }
      }
      return -1;
    }

    /**
     * Paid users are tracked as `ddl_pc`, others as `free_pc`, and the report event follows the
     * same three cases as `showPaymentDialog`.
     */
    public void onPcBuyClick(View view) {
      EventBusHolder.instance.post(new PayTrackEvent(paidPc ? "ddl_pc" : "free_pc", false, true));
      if (paidPc) {
        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PCingame_paid_gobuy", null);
      } else if (noFreeTime) {
        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PCingame_nofreetime_gobuy", null);
      } else {
        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PCingame_firstbuy_gobuy", null);
      }
    }

    /**
     * A link tapped in the pay dialog opens in the full-screen web view activity; empty URLs are
     * only logged.
     */
    public void onShowExceedUrl(View view, String url) {
      Logger.log("PaymentBallHandler", "click showExceed text url " + url);
      if (!TextUtils.isEmpty(url)) {
        ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
            .withString("Url", url)
            .navigation(container.getContext());
      }
    }

    /**
     * Does nothing if there is no container, no activity, or the activity is already finishing, so
     * calling it twice is harmless.
     */
    public void finishActivity() {
      if (container == null) {
        return;
      }
      Activity activity = ActivityUtils.getActivity(container.getContext());
      if (activity != null && !activity.isFinishing()) {
        activity.finish();
      }
    }

    /**
     * Without mini time support, this posts a download-game event whose callback finishes the game
     * and pauses the session. With it, this opens the mini dialog, passing `refreshStatus` and a
     * finish-game action.
     */
    public final void onObtainMoreTime() {
      if (!MiniConfig.INSTANCE.isSupportTimeEnabled()) {
        EventBusHolder.instance.post(new MiniDownloadGameHandler.MiniDownloadGameEvent(true, () -> {
          if (gameSession != null) {
            gameSession.post(() -> {
              if (container != null) {
                ActivityUtils.finishGame(container);
              }
            });
          }
          return Unit.INSTANCE;
        }));
        if (gameSession != null) {
          gameSession.pause();
        }
      } else {
        // Without an activity to host it, the mini dialog is skipped and nothing else happens.
        Activity activity = ActivityUtils.findActivity(container);
        if (activity == null) {
          return;
        }

        MiniDialogHandler service = ServiceLocator.get(MiniDialogHandler.class);
        service.showDialog(activity, null, PaymentBallHandler.this::refreshStatus, () -> {
          if (gameSession != null) {
            gameSession.post(() -> {
              if (container != null) {
                ActivityUtils.finishGame(container);
              }
            });
          }
        }, -1);
      }
    }

    /**
     * First fetches the coupon corner mark, then shows `showPaymentDialog`. Errors and bad JSON
     * still show the dialog, with an empty coupon.
     */
    public final void showPaymentGate(boolean isPcVip) {
      View.OnClickListener buy = this::onPcBuyClick;
      // Quit exits the game for non-VIP users only, then finishes the activity for everyone.
      View.OnClickListener quit = view -> {
        if (!isPcVip && gameSession != null) {
          gameSession.post(() -> gameSession.exitGame(null));
        }
        if (container != null && container.getContext() instanceof Activity) {
          ((Activity) container.getContext()).finish();
        }
      };
      if (container == null) {
        return;
      }
      Activity activity = ActivityUtils.getActivity(container.getContext());
      if (activity == null) {
        return;
      }

      SimpleHttp.GetRequest<SimpleHttp.Response> couponMarkRequest =
          new SimpleHttp.GetRequest<SimpleHttp.Response>(
              ApiPaths.url("/api/v2/coupon_corner_mark?game_type=%s",
                  isPcGame() ? "pc" : "mobile")) {
            {
              onError = (i, s) -> {
                showPaymentDialog(PaymentState.this, activity, buy, quit, isPcVip, "");
              };

              onResponseBody = body -> {
                // The dialog is built on the main thread through the app's main handler.
                CGApp.getMainHandler().post(() -> {
                  try {
                    JSONObject jsonObject = new JSONObject(body);
                    // `isNull` is checked first, so a missing or JSON-null tip becomes an empty
                    // string.
                    String tip =
                        jsonObject.isNull("tip") ? "" : jsonObject.optString("tip");
                    showPaymentDialog(PaymentState.this, activity, buy, quit, isPcVip, tip);
                  } catch (JSONException ignored) {
                    showPaymentDialog(PaymentState.this, activity, buy, quit, isPcVip, "");
                  }
                });
              };
            }
          };
      SimpleHttp.Request.enqueue(couponMarkRequest);
    }

    /**
     * Uses the settings' rate first, then the user's rate, then 1.0. Callers treat a result of 0
     * or less as "no chargeable time" or divide by 1 instead.
     */
    public double coinsPerMinute() {
      double coinsPerMin;
      if (commonSetting != null) {
        coinsPerMin = commonSetting.getCoinsConsumePerMinute();
      } else if (userInfo != null) {
        coinsPerMin = userInfo.getCoinsPerMinute();
      } else {
        coinsPerMin = 1.0;
      }
      return coinsPerMin;
    }

    /**
     * Returns the delay in ms until the next status check, or -1 to stop checking.
     */
    public static int handlePcUserInfo(PaymentState s, UserInfoResponse response) {
      // The response is reposted on the bus only when its VIP status differs from the previous
      // response, which is also null on the first pass.
      boolean notChanged = UserInfoResponse.sameVipStatus(s.userInfo, response);
      s.owner().state.userInfo = response;
      if (!notChanged) {
        EventBusHolder.instance.post(response);
      }
      // A free game overrides billing: the ball is hidden and the free-period delay is returned.
      int gameFreeCheck = s.checkGameFree(response);
      if (gameFreeCheck >= 0) {
        hideNotifyLayout(s.owner());
        return gameFreeCheck;
      }
      if (response.isPcVip()) {
        s.paidPc = true;
      }
      // Free seconds are rounded up to whole minutes, so 61 s shows as 2 min and 0 s as 0.
      int freeTime = (int) response.getFreeTimeLeft();
      int freeMin = (int) Math.ceil(freeTime / 60.0f);
      if (s.paidPc) {
        // A paid user who still has free minutes gets one countdown tip. The check then repeats
        // every 60 s, or exactly when free time ends if that is sooner.
        if (freeMin > 0 && !s.owner().paused) {
          if (!s.freeCountdownTipShown) {
            s.freeCountdownTipShown = true;
            String format = String.format("您免费时长剩余%s分钟，免费时长使用完毕后再计费", freeMin);
            EventBusHolder.instance.post(new CommonDialogConfig(format));
          }
          hideNotifyLayout(s.owner());
          if (freeTime > 60) {
            return 60000;
          } else {
            return freeTime * 1000;
          }
        }
        // Runs only once, on the check where free time reaches zero after the countdown tip. It
        // marks the "billing started" tips as shown so they are not repeated.
        if (freeMin == 0 && !s.owner().paused) {
          if (s.freeCountdownTipShown) {
            s.freeCountdownTipShown = false;
            s.freeTipShown = true;
            s.noTimeTipShown = true;
            View notify = s.owner().notifyLayout;
            if (notify != null) {
              notify.setVisibility(View.GONE);
            }
            EventBusHolder.instance.post(new CommonDialogConfig("免费时长耗尽，计费开始"));
            return 60000;
          }
        }
        // Playable time is worked out from coins and the per-minute rate. For example, 7 coins at
        // 2 per minute gives `charableMin` ceil(3.5) = 4 and `charableSec` (int)(420 / 2) = 210.
        int charableMin = s.coinsPerMinute() <= 0 ? 0 :
            (int) Math.ceil(response.coins / s.coinsPerMinute());
        int charableSec = s.coinsPerMinute() <= 0 ? 0 :
            (int) (60L * response.coins / s.coinsPerMinute());

        // No playable time: the pay gate is shown, the account manager refreshes the user, and
        // polling stops with -1.
        if (charableSec <= 0) {
          hideNotifyLayout(s.owner());
          s.showPaymentGate(true);
          ServiceLocator.get(MiniAccountManager.class).refreshUser();
          return -1;
        } else if (charableSec <= 300) {
          showPaymentBall(s.owner(), charableMin);
          long curTime = System.currentTimeMillis();
          if (curTime - s.lastTipTime > 60000) {
            String format = String.format("您当前余额可游玩时长不足%s分钟，点击屏幕右侧按钮及时充值", charableMin);
            EventBusHolder.instance.post(new CommonDialogConfig(format));
            s.lastTipTime = curTime;
          }
          if (charableSec <= 60) {
            return charableSec * 1000;
          } else {
            return 60000;
          }
        } else if (charableSec <= 900) {
          hideNotifyLayout(s.owner());
          if (!s.fifteenTipShown) {
            s.fifteenTipShown = true;
            EventBusHolder.instance.post(new CommonDialogConfig("您当前余额不足15分钟，【悬浮球】中可进行充值"));
          }
          return 60000;
        } else if (charableSec <= 1800) {
          hideNotifyLayout(s.owner());
          if (!s.coinsLowTipShown) {
            s.coinsLowTipShown = true;
            EventBusHolder.instance.post(new CommonDialogConfig("您当前余额不足30分钟，【悬浮球】中可进行充值"));
          }
          return 180000;
        } else if (charableSec <= 3600) {
          hideNotifyLayout(s.owner());
          if (!s.noTimeTipShown) {
            s.noTimeTipShown = true;
            String format = String.format("计费开始，您当前余额还可游玩%s分钟，【悬浮球】中可进行充值",
                charableMin);
            EventBusHolder.instance.post(new CommonDialogConfig(format));
          }
          return 300000;
        } else {
          // Over an hour: the "balance sufficient" tip is shown once. `noTimeTipShown` is also set
          // so that a later drop into 30–60 minutes does not show a second "billing started" tip.
          hideNotifyLayout(s.owner());
          s.noTimeTipShown = true;
          if (!s.freeTipShown) {
            s.freeTipShown = true;
            EventBusHolder.instance.post(new CommonDialogConfig("计费开始，您的余额充足，请放心畅玩"));
          }
          return 300000;
        }
      } else {
        // A free user is told their remaining trial minutes once per attach.
        if (!s.freeTipShown) {
          s.freeTipShown = true;
          String format = String.format("您的体验区剩余时长：%s分钟，【悬浮球】中充值云币前往付费区",
              freeMin);
          EventBusHolder.instance.post(new CommonDialogConfig(format));
        }
        // Free time is used up, so the pay gate is shown as non-VIP and polling stops.
        if (freeTime <= 0) {
          hideNotifyLayout(s.owner());
          s.showPaymentGate(false);
          return -1;
        } else if (freeTime <= 300) {
          // With a first-recharge offer and loaded user info, the first-order ball is inflated
          // instead of the plain one, reported as `PC_low5min`.
          if (!s.noFreeTime && s.pcRecharge != null && s.userInfo != null) {
            // first recharge offer: show the first-order ball instead of the plain one
            PaymentBallHandler handler = s.owner();
            if (handler.notifyLayout == null && handler.container != null) {
              View view = LayoutInflater.from(handler.container.getContext())
                  .inflate(R.layout.gaming_view_notify_payment_first_order, handler.container);
              handler.notifyLayout = view.findViewById(R.id.gaming_view_notify_payment_fob_layout);
              handler.icon = view.findViewById(R.id.gaming_view_notify_payment_fob_icon);
              handler.leftText = view.findViewById(R.id.gaming_view_notify_payment_fob_left);
              handler.fobButton = view.findViewById(R.id.gaming_view_notify_payment_fob_button);
              handler.fobButton.setOnClickListener(PaymentBallHandler::onPcLowTimeClick);
              handler.notifyLayout.setOnClickListener(new FirstOrderBallClickListener(handler));
              handler.sendTimePcBehavior();
            }
            View notify = handler.notifyLayout;
            if (notify != null) {
              notify.setVisibility(View.VISIBLE);
              ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PC_low5min_show", null);
            }
            if (handler.leftText != null) {
              handler.leftText.setText(EnhanceSdk.getContext().getString(R.string.gaming_payment_ball_minute,
                  freeMin));
            }
          } else {
            showPaymentBall(s.owner(), freeMin);
          }
          long curTime = System.currentTimeMillis();
          if (curTime - s.lastTipTime > 60000) {
            // The offer tip is used only when the same condition as the first-order ball holds;
            // otherwise the generic low-time tip is used, throttled to once a minute.
            if (s.noFreeTime || s.pcRecharge == null || s.userInfo == null) {
              String format = String.format(
                  "您当前余额可游玩时长不足%s分钟，点击屏幕右侧按钮及时充值",
                  freeMin);
              EventBusHolder.instance.post(new CommonDialogConfig(format));
            } else {
              // Hours are (coins + bonus) divided by the rate, divided by 60, with one decimal.
              // For example, 600 + 120 coins at 2 per minute gives 360 min, shown as "6.0".
              String format = String.format(
                  "您的游戏时长不足%s分钟，现在充值可享%s元畅玩%s小时！",
                  freeMin, s.pcRecharge.price,
                  new DecimalFormat("####0.0").format(((double) (s.pcRecharge.coins + s.pcRecharge.bonusCoins)
                      / (s.coinsPerMinute() <= 0 ? 1 : s.coinsPerMinute())) / 60.0));
              EventBusHolder.instance.post(new CommonDialogConfig(format));
            }
            s.lastTipTime = curTime;
          }
          // The same end-aligned delay as on the paid path: 60 s, or the exact remaining seconds
          // once 60 or fewer are left.
          if (freeTime > 60) {
            return 60000;
          } else {
            return freeTime * 1000;
          }
        } else if (freeTime <= 900) {
          hideNotifyLayout(s.owner());
          return 60000;
        } else {
          hideNotifyLayout(s.owner());
          return 180000;
        }
      }
    }

    /**
     * Returns the delay in ms until the next status check, or -1 to stop checking.
     */
    public int handleMobileUserInfo(UserInfoResponse response) {
      EventBusHolder.instance.post(response);
      state.userInfo = response;
      int gameFreeCheck = checkGameFree(response);
      if (gameFreeCheck >= 0) {
        return gameFreeCheck;
      }
      boolean isVip = response.isVip();
      paidPc = response.isVip();
      boolean isFree = response.isFree();
      boolean isAwards = response.isAwards();
      boolean isMiniVip = response.isMiniVip();
      if (isVip || isMiniVip || isFree || isAwards) {
        if (isVip) {
          long vipSec = response.getMobileVipTime();
          // Long seconds are clamped to `Integer.MAX_VALUE` before the int delay is worked out. A
          // value of 0 returns a delay of 0, which triggers an immediate recheck.
          int vipSecInt = vipSec > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) vipSec;
          if (vipSecInt <= 60) {
            return vipSecInt * 1000;
          } else if (vipSecInt <= 300) {
            return 60000;
          } else {
            return 180000;
          }
        } else if (isFree) {
          long freeSec = response.getMobileFreeTime();
          int freeSecInt = freeSec > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) freeSec;
          if (freeSecInt <= 60) {
            return freeSecInt * 1000;
          } else if (freeSecInt <= 300) {
            return 60000;
          } else {
            return 180000;
          }
        } else if (isAwards) {
          if (response.getFreeTimeLeft() <= 60) {
            return (int) response.getFreeTimeLeft() * 1000;
          } else if (response.getFreeTimeLeft() <= 300) {
            return 60000;
          } else {
            return 180000;
          }
        } else if (isMiniVip) {
          if (response.getMPayTime() <= 60) {
            return (int) (response.getMPayTime() * 1000L);
          } else if (response.getMPayTime() <= 300) {
            return 60000;
          }
        }
        return 180000;
      } else {
        QuitDialogView.QuitItem builder = new QuitDialogView.QuitItem();
        builder.title = EnhanceSdk.getContext().getString(R.string.gaming_continue_game_no_time);
        builder.withSure(R.string.gaming_obtain_more_time, view -> {
          onObtainMoreTime();
        });
        builder.withCancel(R.string.common_cancel, view -> {
          if (gameSession != null) {
            // Cancel finishes the activity through a session post; with no session, nothing
            // closes.
            gameSession.post(PaymentState.this::finishActivity);
          }
        });
        builder.cancelable = false;
        builder.urgent = true;
        builder.show();
        return -1;
      }
    }

    /**
     * These static click handlers only post a `PayTrackEvent` with a source tag; the renew handler
     * also sends a report.
     */
    public static void onMobileVipKeepClick(View v) {
      EventBusHolder.instance.post(new PayTrackEvent("mobile_vipkeep", true, true));
    }

    public static void onMobileFreeGetClick(View v) {
      EventBusHolder.instance.post(new PayTrackEvent("mobile_freeget", true, true));
    }

    public static void onExpireRenewClick(View v) {
      EventBusHolder.instance.post(new PayTrackEvent("expire_apk_inner&tab=cloudpc", false, true));
      ((ReporterImpl) EnhanceSdk.getReporter()).report(ReportLevel.NORMAL, "expire_apk_inner_pay", null);
    }
  }

  /**
   * Builds the tips URL from the API base and the type string; the request's response is only
   * logged.
   */
  public static void fetchPcTips(PaymentBallHandler handler, RuntimeRequest runtimeRequest, String str) {
    String url = ApiPaths.ApiConfig.baseUrl + String.format("/api/v2/users/@me/cloud_pc_tips/%s", str);
    SimpleHttp.Request.enqueue(new CloudPcTipsRequest(handler, url));
  }

  public static void fetchMobileTips(PaymentBallHandler handler, RuntimeRequest runtimeRequest, String str) {
    String url = ApiPaths.ApiConfig.baseUrl + String.format("/api/v2/users/@me/cloud_mobile_tips/%s", str);
    SimpleHttp.Request.enqueue(new CloudMobileTipsRequest(handler, url));
  }

  /**
   * A static bridge to `fetchRecharges`, for callers that hold the handler.
   */
  public static void fetchRechargesFor(PaymentBallHandler h, Runnable callback) {
    h.fetchRecharges(callback);
  }

  public static void onPcPayClick(View v) {
    EventBusHolder.instance.post(new PayTrackEvent("time_pc_pay", false, true));
  }

  /**
   * The first-order ball's button reports `PC_low5min_click`, then posts the pay event with its
   * last flag false, unlike `onPcPayClick`.
   */
  public static void onPcLowTimeClick(View v) {
    ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("PC_low5min_click", null);
    EventBusHolder.instance.post(new PayTrackEvent("time_pc_pay", false, false));
  }

  /**
   * Posted from `refreshStatus` by a delayed runnable, ten minutes before a limited trial's time
   * ends.
   */
  public static void showLimitTimeTip() {
    EventBusHolder.instance.post(new CommonDialogConfig("限制时长已不足10分钟，请注意保存游戏进度"));
  }

  /**
   * Call once the container exists. It resolves the session, clears the tip flags and starts the
   * first check only if the runtime has a token. PC games fetch game info, then recharges, then
   * status; others fetch recharges, then status.
   */
  public final void attach(FrameLayout container) {
    this.container = container;
    gameSession = ActivityUtils.getGameSession(container.getContext());
    PaymentState state = this.state;
    // 重置标签值
    state.freeTipShown = false;
    state.noTimeTipShown = false;
    state.coinsLowTipShown = false;
    state.fifteenTipShown = false;
    state.freeCountdownTipShown = false;
    if (gameSession != null && gameSession.getRuntimeRequest() != null && !TextUtils.isEmpty(
        gameSession.getRuntimeRequest().token)) {
      if (isPcGame()) {
        String gamePath = ApiPaths.url("/api/v2/games/%s", gameSession.getRuntimeRequest().gameCode);
        SimpleHttp.Request.enqueue(new PcGameInfoRequest(this, gamePath));
      } else {
        fetchRecharges(this::refreshStatus);
      }
    }
    // Registers on the bus even without a token, so sync events are still answered; `detach`
    // undoes this.
    EventBusHolder.instance.register(this);
    String str = ApiPaths.url("/api/v2/user_values?need_keys=%s", "user_queue_privilege_dict");
    SimpleHttp.Request.enqueue(new UserValuesRequest(this, str));
  }

  /**
   * Removes every runnable this handler may have posted. Without this, checks and tips would fire
   * after the game view is gone.
   */
  public final void detach() {
    if (container != null) {
      container.removeCallbacks(checkRunnable);
    }
    if (syncRunnable != null && container != null) {
      container.removeCallbacks(syncRunnable);
    }
    if (freeRunnable != null && container != null) {
      container.removeCallbacks(freeRunnable);
    }
    if (exceedRunnable != null && container != null) {
      container.removeCallbacks(exceedRunnable);
    }
    if (trialRunnable != null && container != null) {
      container.removeCallbacks(trialRunnable);
    }
    EventBusHolder.instance.unregister(this);
  }

  /**
   * True when the container is null, detached from its window, or its activity is finishing.
   * Non-activity contexts count as attached.
   */
  public final boolean isDetached() {
    if (container != null && ViewCompat.isAttachedToWindow(container)) {
      if (container.getContext() instanceof Activity) {
        return ((Activity) container.getContext()).isFinishing();
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  public final boolean isPcGame() {
    return gameSession != null && gameSession.getRuntimeRequest() != null && gameSession.getRuntimeRequest().pc;
  }

  /**
   * When loading ends, a status check runs at once, so billing is checked right after the stream
   * is ready.
   */
  @Subscribe("on_loading_status_change")
  public void on(InputStateEvent.InputConnectionEvent onLoadingStatusChange) {
    if (!onLoadingStatusChange.loading) {
      refreshStatus();
    }
  }

  public void showFreeTimeUsedUp() {
    if (isPcGame()) {
      EventBusHolder.instance.post(new CommonDialogConfig("本日限免时长已用完，开始正常扣除端游时长/云币"));
    } else {
      EventBusHolder.instance.post(new CommonDialogConfig("本日限免时长已用完，普通用户开始正常扣除手游时长"));
    }
  }

  /**
   * Sends one `time_pc` behavior request with results ignored. It is called when a ball layout is
   * first inflated.
   */
  public final void sendTimePcBehavior() {
    if (gameSession == null || gameSession.getRuntimeRequest() == null
        || TextUtils.isEmpty(gameSession.getRuntimeRequest().token)) {
      return;
    }
    SimpleHttp.Request<SimpleHttp.Response> behaviorRequest =
        new SimpleHttp.Request<SimpleHttp.Response>(
            ApiPaths.ApiConfig.baseUrl + "/api/v2/behaviors") {
          {
            params.put("action", "time_pc");
            onError = IgnoreErrorHandler.instance;
            onSuccess = response -> {
            };
          }
        };
    SimpleHttp.Request.enqueue(behaviorRequest);
  }

  /**
   * The main polling step. It returns early once detached, without a token, or when the running
   * game is not the user's own. While the game is not playing, it hides the ball and retries in 10
   * minutes.
   */
  public final void refreshStatus() {
    if (isDetached()) {
      return;
    }
    if (gameSession == null || gameSession.getRuntimeRequest() == null
        || TextUtils.isEmpty(gameSession.getRuntimeRequest().token)) {
      return;
    }
    if (!gameSession.getRuntimeRequest().isPlayingMyGame()) {
      return;
    }
    if (!gameSession.isPlaying()) {
      scheduleRefresh(10 * 60 * 1000);
      if (notifyLayout != null) {
        notifyLayout.setVisibility(View.GONE);
      }
      return;
    }
    // The user request and the trial request below are sent independently, so `trialRemain` may
    // still hold an older value when this response is handled.
    SimpleHttp.GetRequest<UserInfoResponse> userRequest = new SimpleHttp.GetRequest<UserInfoResponse>(
        EnhanceSdk.getConfig().buildUrl(isPcGame() ? "/api/v2/users/@me?gametype=pc" : "/api/v2/users/@me"
            + "?gametype=mobile")) {
      {
        onSuccess = userInfoResponse -> {
          EventBusHolder.instance.post(new UserInfoEvent(userInfoResponse));
          // On mobile, cloud-phone tips come before billing. The returned delay reschedules the
          // check, and -1 leaves polling stopped.
          if (!gameSession.getRuntimeRequest().pc) {
            PaymentState.showMobileCloudTips(state, userInfoResponse);
            int mobileDelay = state.handleMobileUserInfo(userInfoResponse);
            if (mobileDelay >= 0) {
              scheduleRefresh(mobileDelay);
            }
          } else {
            // Cooperation PC accounts are not billed here: no tips, no rescheduling, and the
            // blu-ray check is skipped too.
            if (userInfoResponse.pc_cooperation) {
              return;
            }
            PaymentState.showPcCloudTips(state, userInfoResponse);
            int pcDelay = PaymentState.handlePcUserInfo(state, userInfoResponse);
            if (pcDelay >= 0) {
              scheduleRefresh(pcDelay);
            }
          }
          // Also runs on the mobile path, but the quality switch is only posted for PC games.
          PaymentBallHandler.checkBluRayQuality(PaymentBallHandler.this, userInfoResponse);
        };

        onError = (i, s) -> {
          // on failure, try again after 3 minutes
          scheduleRefresh(3 * 60 * 1000);
        };
      }
    };
    SimpleHttp.Request.enqueue(userRequest);

    String trialPath = ApiPaths.url("/api/v2/game_time_remain?game_code=%s", gameSession.getRuntimeRequest().gameCode);
    SimpleHttp.GetRequest<TrialGameRemainResp> trialRequest = new SimpleHttp.GetRequest<TrialGameRemainResp>(trialPath) {
      {
        onSuccess = this::handleTrialRemain;
        onError = IgnoreErrorHandler.instance;
      }

      public void handleTrialRemain(TrialGameRemainResp response) {
        if (gameSession != null && gameSession.getRuntimeRequest() != null && response != null) {
          // A limited trial longer than 10 minutes gets its warning posted at `limitTime` minus
          // 600 s. For example, 1800 s gives a delay of 1200 s. Shorter limits leave
          // `trialRunnable` null, so a later pass can schedule it.
          if (trialRunnable == null && response.isLimit()
              && response.getLimitTime() != null) {
            if (response.getLimitTime() > 600) {
              trialRunnable = PaymentBallHandler::showLimitTimeTip;
              if (container != null) {
                container.postDelayed(trialRunnable,
                    ((long) response.getLimitTime() - 600) * 1000);

              }
            }
          } else if (freeRunnable == null && !response.isLimit() && response.isDaily()
              && response.getTotalFreeTime() != null && response.getTotalFreeTime() > 0) {
            freeRunnable = PaymentBallHandler.this::showFreeTimeUsedUp;
            if (container != null) {
              container.postDelayed(freeRunnable, response.getTotalFreeTime() * 1000);
            }
          }
        }
        // Stored even when null, so `checkGameFree` and the sync subscribers see the latest
        // answer.
        state.trialRemain = response;
      }
    };
    SimpleHttp.Request.enqueue(trialRequest);
  }

  /**
   * Any pending check is removed before posting, so at most one `checkRunnable` is queued. A delay
   * of -1 is ignored, which stops the loop.
   */
  public final void scheduleRefresh(int delay) {
    if (container != null && !isDetached() && delay != -1) {
      container.removeCallbacks(checkRunnable);
      container.postDelayed(checkRunnable, delay);
    }
  }

  /**
   * If the runtime asked for blu-ray but the user has no blu-ray right, the quality is switched to
   * high after 3 s.
   */
  public static void checkBluRayQuality(PaymentBallHandler h, UserInfoResponse response) {
    if (h.gameSession != null && h.gameSession.getRuntimeRequest() != null) {
      // 当暂时没有蓝光权限，但是上次使用蓝光档位进入时，将档位切换为高清
      if (!response.getBluray() && "bluray".equals(h.gameSession.getRuntimeRequest().quality)) {
        h.syncRunnable = () -> {
          h.gameSession.setQuality("high", data -> {
          });
        };
        // Setting the runtime quality to `"high"` right away makes the condition fail on later
        // checks, so the switch is posted only once.
        if (h.container != null && h.isPcGame()) {
          h.container.postDelayed(h.syncRunnable, 3000);
          h.gameSession.getRuntimeRequest().quality = "high";
        }
      }
    }
  }

  /**
   * Answers a sync request from the cache first, then refetches and re-runs the billing handler.
   * The returned delay is discarded, so this never reschedules the polling loop.
   */
  @Subscribe("on_sync_user_info")
  public void on(SyncUserInfoEvent event) {
    event.callback.onUserInfo(state.userInfo);
    SimpleHttp.GetRequest<UserInfoResponse> request =
        new SimpleHttp.GetRequest<UserInfoResponse>(
            EnhanceSdk.getConfig().buildUrl(isPcGame() ? "/api/v2/users/@me?gametype=pc" : "/api/v2/users/@me"
                + "?gametype=mobile")) {
          {
            onSuccess = userInfoResponse -> {
              state.userInfo = userInfoResponse;
              EventBusHolder.instance.post(userInfoResponse);
              EventBusHolder.instance.post(new UserInfoEvent(userInfoResponse));
              if (gameSession == null || gameSession.getRuntimeRequest() == null) {
                return;
              }
              if (!gameSession.getRuntimeRequest().isPlayingMyGame()) {
                return;
              }
              if (!gameSession.getRuntimeRequest().pc) {
                state.handleMobileUserInfo(userInfoResponse);
              } else {
                if (userInfoResponse.pc_cooperation) {
                  return;
                }
                PaymentState.handlePcUserInfo(state, userInfoResponse);
              }
            };
            onError = IgnoreErrorHandler.instance;
          }
        };
    SimpleHttp.Request.enqueue(request);
  }

  @Subscribe("on_sync_trial_remain")
  public void on(TrialRemainEvent event) {
    // Without a session the callback is not called at all, unlike the user-info sync, which always
    // answers from the cache.
    if (gameSession == null || gameSession.getRuntimeRequest() == null) {
      return;
    }
    event.callback.onTrialRemain(state.trialRemain);
    SimpleHttp.GetRequest<TrialGameRemainResp> request = new SimpleHttp.GetRequest<TrialGameRemainResp>(
        ApiPaths.url("/api/v2/game_time_remain?game_code=%s", gameSession.getRuntimeRequest().gameCode)) {
      {
        onSuccess = trialGameRemainResp -> {
          state.trialRemain = trialGameRemainResp;
          EventBusHolder.instance.post(trialGameRemainResp);
        };
        onError = IgnoreErrorHandler.instance;
      }
    };
    SimpleHttp.Request.enqueue(request);
  }

  @Subscribe("pc_free_time_last_week_expired")
  public void on(ResponsePcWeekExpired response) {
    EventBusHolder.instance.post(
        new CommonDialogConfig(EnhanceSdk.getContext()
            .getString(R.string.gaming_pc_free_time_last_week_expired_text)));
  }

  @Subscribe("on_sync_game_info")
  public void on(GameInfoEvent event) {
    if (gameSession == null || gameSession.getRuntimeRequest() == null
        || TextUtils.isEmpty(gameSession.getRuntimeRequest().token)) {
      return;
    }
    // Fetches the game info fresh on every request; nothing is cached here.
    SimpleHttp.GetRequest<GameInfo> request =
        new SimpleHttp.GetRequest<GameInfo>(ApiPaths.url("/api/v2/games/%s", gameSession.getRuntimeRequest().gameCode)) {
          {
            onSuccess = info -> event.callback.onGameInfo(info);
            onError = IgnoreErrorHandler.instance;
          }
        };
    SimpleHttp.Request.enqueue(request);
  }

  /**
   * Loads recharge offers, then the common settings, then runs `afterFetch`. If the recharge
   * request fails, `noFreeTime` and `pcRecharge` keep their old values and the settings still
   * load.
   */
  public final void fetchRecharges(Runnable afterFetch) {
    if (gameSession == null || gameSession.getRuntimeRequest() == null
        || TextUtils.isEmpty(gameSession.getRuntimeRequest().token)) {
      return;
    }

    SimpleHttp.GetRequest<PcRechargeResponse.PcRechargeArrayResponse> request =
        new SimpleHttp.GetRequest<PcRechargeResponse.PcRechargeArrayResponse>(
            ApiPaths.ApiConfig.baseUrl + "/api/v2/recharges") {
          {
            params.put("recharge_type", "coin");
            onSuccess = pcRechargeArrayResponse -> {
              PaymentState.onRechargeList(state, pcRechargeArrayResponse);
              // Settings are loaded after the recharge list, so `coinsPerMinute` can use them by
              // the time `afterFetch` starts the first check.
              gameSession.getSettingLoader().load(gameSession, this::applySettingRetry);
            };

            onError = (i, s) -> gameSession.getSettingLoader()
                .load(gameSession, this::applySetting);
          }

          private void applySetting(CommonSettingResponse r) {
            state.commonSetting = r;
            afterFetch.run();
          }

          private void applySettingRetry(CommonSettingResponse r) {
            state.commonSetting = r;
            afterFetch.run();
          }
        };
    SimpleHttp.Request.enqueue(request);
  }

  public static void hideNotifyLayout(PaymentBallHandler s) {
    View notify = s.notifyLayout;
    if (notify != null) {
      notify.setVisibility(View.GONE);
    }
  }

  /**
   * Inflates the plain ball into the container on first use. Later calls only make it visible and
   * update its minutes text.
   */
  public static void showPaymentBall(PaymentBallHandler s, int minutes) {
    if (s.notifyLayout == null && s.container != null) {
      View view = LayoutInflater.from(s.container.getContext()).inflate(
          R.layout.gaming_view_notify_payment, s.container);
      s.notifyLayout = view.findViewById(R.id.gaming_view_notify_payment_layout);
      s.icon = view.findViewById(R.id.gaming_view_notify_payment_icon);
      s.leftText = view.findViewById(R.id.gaming_view_notify_payment_left);
      s.payButton = view.findViewById(R.id.gaming_view_notify_payment_button);
      s.payButton.setOnClickListener(PaymentBallHandler::onPcPayClick);
      s.notifyLayout.setOnClickListener(new PaymentBallClickListener(s));
      s.sendTimePcBehavior();
    }
    View notify = s.notifyLayout;
    if (notify != null) {
      notify.setVisibility(View.VISIBLE);
    }
    TextView left = s.leftText;
    if (left != null) {
      left.setText(EnhanceSdk.getContext().getString(R.string.gaming_payment_ball_minute, minutes));
    }
  }

  /** Marks the cloud-PC or cloud-phone tips of a type as seen (GET the tips page of the user). */
  public static class CloudPcTipsRequest extends SimpleHttp.GetRequest<SimpleHttp.Response> {
    public CloudPcTipsRequest(PaymentBallHandler handler, String url) {
      super(url);
      onSuccess = r -> Logger.log("PaymentBallHandler", "tips seen " + url);
      onError = IgnoreErrorHandler.instance;
    }
  }

  /**
   * Same behavior as the PC tips request, kept as its own type for the cloud-phone tips URL.
   */
  public static final class CloudMobileTipsRequest extends CloudPcTipsRequest {
    public CloudMobileTipsRequest(PaymentBallHandler handler, String url) {
      super(handler, url);
    }
  }

  /** Cloud PC: the game's info first, then recharge offers and settings, then the first check. */
  public static final class PcGameInfoRequest extends SimpleHttp.GetRequest<GameInfo> {
    public PcGameInfoRequest(PaymentBallHandler handler, String url) {
      super(url);
      // Either result moves on to the recharge fetch, so a failed game-info call does not block
      // polling.
      onSuccess = info -> handler.fetchRecharges(handler::refreshStatus);
      onError = (i, s) -> handler.fetchRecharges(handler::refreshStatus);
    }
  }

  /** The user's queue privileges; asked for the server's records only. */
  public static final class UserValuesRequest extends SimpleHttp.GetRequest<SimpleHttp.Response> {
    public UserValuesRequest(PaymentBallHandler handler, String url) {
      super(url);
      // The response is discarded and errors are ignored; nothing reads these values here.
      onSuccess = r -> {
      };
      onError = IgnoreErrorHandler.instance;
    }
  }

  /** A tap on the minutes-left ball opens the cloud-PC pay page. */
  public static class PaymentBallClickListener implements View.OnClickListener {
    public final PaymentBallHandler handler;

    public PaymentBallClickListener(PaymentBallHandler handler) {
      this.handler = handler;
    }

    @Override
    public void onClick(View v) {
      // Posts `time_pc_pay` with the same flags as the pay button.
      onPcPayClick(v);
    }
  }

  /** The first-order ball: the same pay page, reported as a first-recharge click. */
  public static final class FirstOrderBallClickListener extends PaymentBallClickListener {
    public FirstOrderBallClickListener(PaymentBallHandler handler) {
      super(handler);
    }

    @Override
    public void onClick(View v) {
      // Reports and tracks the tap the same way as the first-order ball's button.
      onPcLowTimeClick(v);
    }
  }
}
