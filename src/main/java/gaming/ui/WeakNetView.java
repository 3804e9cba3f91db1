/*
 * Shows a weak-network banner over the game from RTC samples and can offer a switch to automatic
 * quality. onSample turns each sample into onLagChanged, for the serious-lag flag, and
 * showIfLagging, for the delay and loss thresholds. Both paths show the container, call
 * updateQualityView to choose which tips appear, and call reportNetStatus. reportNetStatus asks
 * the session's setting loader and may post a net status event. Samples reach onSample once
 * register adds the view to the session's RTC reporter. A 5 s hideTask on the main handler hides
 * the banner. isQualityChanging is set while the auto-quality offer is shown and keeps the
 * serious-lag path from redrawing the banner.
 */
package gaming.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.EnhanceSdk;
import app.gaming.GameSession;
import app.gaming.MobileRunningContext;
import app.gaming.RtcReporter;
import app.settings.ConfigFlags;
import app.settings.MiniConfig2;
import app.ui.timer.CutOutUtil;
import gaming.touch.ActivityUtils;

import app.event.EventBusHolder;
import app.webrtc.client.net.NetStat;

import common.util.DensityUtil;

import java.util.ArrayList;

public final class WeakNetView implements RtcReporter.SampleListener {
  public final FrameLayout container;
  public final Handler handler;
  /**
   * Loss threshold; packet loss strictly above it counts as weak, so with the default 5 a loss of
   * 5 does not trigger.
   */
  public final int weakNetLossSize =
      MiniConfig2.INSTANCE.getInt("mini", "weak_net_normal_loss_size", 5);
  /**
   * Latency threshold; with the default 65 a delay of 66 triggers the banner and 65 does not.
   */
  public final int weakNetDelayTime =
      MiniConfig2.INSTANCE.getInt("mini", "weak_net_normal_delay_time", 65);
  /**
   * Minutes between threshold-driven banners; showIfLagging multiplies it into milliseconds, so
   * the default 5 means 300000 ms.
   */
  public final int weakNetContinueTime =
      MiniConfig2.INSTANCE.getInt("mini", "weak_net_normal_continue_time", 5);

  // 参数开关
  // 弱网时是否允许自动画质
  public final boolean autoQualitySwitch;
  // 是否开启通路检测数值增加
  public final boolean increaseSwitch;

  // 是否处于弱网状态
  public boolean isWeakNetShown = false;
  /**
   * Plain tips line, shown when no auto-quality offer or stat tips apply.
   */
  public final TextView tipsText;
  // 自动画质修改类
  public final View autoQualityLayout;
  public final TextView autoQualityText;
  // 数值修改类
  public final TextView strongTips;
  /**
   * Session of the hosting activity; it decides the mobile branch of updateQualityView and
   * supplies the current quality request.
   */
  public final GameSession quality;
  /**
   * True from the moment the auto-quality offer appears until the switch ends or hideTask runs;
   * while true, serious-lag samples do not redraw the banner.
   */
  public boolean isQualityChanging = false;
  public final SettingLoader netSettingRepo;
  /**
   * Time of the last threshold-driven banner; it starts at 0, so the first weak sample always
   * shows.
   */
  public long lastShowTime = 0L;

  /**
   * Hides the banner, clears isQualityChanging and reports the network as not bad; it always runs
   * on the main handler.
   */
  public final Runnable hideTask;

  public WeakNetView(Context context, FrameLayout content) {
    // 开启通路检测开关判断
    Integer autoQualityValue =
        MiniConfig2.INSTANCE.getIntOrNull("mini", "weak_net_auto_quality_switch");
    // Each switch is on only when the config value exists and equals 1; a missing key leaves it
    // off.
    autoQualitySwitch = autoQualityValue != null && autoQualityValue == 1;

    // 是否开启通路检测数值增加
    Integer increaseValue = MiniConfig2.INSTANCE.getIntOrNull("mini", "weak_net_increase_switch");
    increaseSwitch = increaseValue != null && increaseValue == 1;

    handler = new Handler(Looper.getMainLooper());

    final View ret =
        LayoutInflater.from(context).inflate(R.layout.gaming_weak_net_layout, content, false);
    ret.setClickable(false);
    ret.setLongClickable(false);
    // Index 0 puts the banner beneath the other children of content, and it takes no clicks, so
    // touches reach the game views.
    content.addView(ret, 0);

    container = content.findViewById(R.id.gaming_weak_net_layout);
    tipsText = content.findViewById(R.id.gaming_weak_net_tips_text);
    autoQualityLayout = content.findViewById(R.id.gaming_weak_select_auto_quality_layout);
    autoQualityText = content.findViewById(R.id.gaming_weak_select_auto_quality_layout_text);
    strongTips = content.findViewById(R.id.gaming_weak_net_strong_tips);
    View autoQualityButton =
        content.findViewById(R.id.gaming_weak_select_auto_quality_layout_button);
    // The session and its setting loader are read once here; reportNetStatus uses them later.
    quality = ActivityUtils.getGameSession(context);
    netSettingRepo = quality.getSettingLoader();
    content
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // The listener removes itself first, so the margin is computed only on the first
                // layout pass.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Activity activity = ActivityUtils.getActivity(container);
                if (activity == null) {
                  return;
                }
                // The top margin is 30 dp, plus the cutout height when the activity is portrait
                // and rotated, e.g. a 40 px cutout gives 40 px + 30 dp.
                int cutOutHeight = CutOutUtil.INSTANCE.getActivityCutOutHeight(activity);
                if (container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                  ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin =
                      ExtFunctionsKt.isPortraitActivity(activity)
                              && CutOutUtil.INSTANCE.isActivityRotated(activity)
                          ? cutOutHeight + DensityUtil.dp(30)
                          : DensityUtil.dp(30);
                }
              }
            });
    hideTask =
        () -> {
          if (container != null) {
            container.setVisibility(View.GONE);
          }
          isQualityChanging = false;
          reportNetStatus(false);
        };
    if (autoQualityButton != null) {
      // Hides the banner and asks for automatic quality; the outcome comes back through the two
      // callbacks of the posted event.
      ExtFunctionsKt.setOnClickFastListener(
          autoQualityButton,
          it -> {
            if (container != null) {
              ExtFunctionsKt.gone(container);
            }

            ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("click_weak_net_change");
            EventBusHolder.eventBus
                .post(
                    new MobileMenuQualityView.SwitchAutoQualityEvent(
                        () -> {
                          if (container != null) {
                            ExtFunctionsKt.visible(container);
                          }
                          if (tipsText != null) {
                            ExtFunctionsKt.gone(tipsText);
                          }
                          if (autoQualityLayout != null) {
                            ExtFunctionsKt.gone(autoQualityLayout);
                          }
                          if (strongTips != null) {
                            strongTips.setText(
                                Html.fromHtml(
                                    ExtFunctionsKt.getStringRes(
                                        R.string.gaming_weak_select_auto_quality_success_text)));
                            ExtFunctionsKt.visible(strongTips);
                          }
                          ((ReporterImpl) EnhanceSdk.getReporter())
                              .reportUserAction("weak_net_change_toast");
                          // The pending hide is removed before a new one is posted, so only one 5
                          // s timer stays live after a successful switch.
                          handler.removeCallbacks(hideTask);
                          handler.postDelayed(hideTask, 5000);
                          isQualityChanging = false;
                        },
                        () -> {
                          // On failure only a toast appears; the banner stays hidden from the
                          // click.
                          DensityUtil.toastRes(R.string.gaming_quality_fail);
                          isQualityChanging = false;
                        }));
          });
    }

    // The banner starts hidden until a sample marks the network as weak.
    container.setVisibility(View.GONE);
  }

  @Override
  public final void onSample(RtcReporter.SampleInfo sample) {
    if (sample instanceof RtcReporter.RtcSample) {
      RtcReporter.RtcSample rtcSample = (RtcReporter.RtcSample) sample;
      NetStat stat = rtcSample.stats;
      RtcReporter rtcReporter = rtcSample.owner;
      Object serious = rtcReporter.rtcProps.get(IRtcReporter.RtcProp.is_serious_lags);
      long delay = stat.latency;
      long loss = stat.packetLoss;
      // Serious lags show the banner; otherwise the delay and loss thresholds decide.
      if (serious instanceof Boolean && (Boolean) serious) {
        // Serious lag shows the banner and skips the threshold check.
        onLagChanged(true);
      } else {
        onLagChanged(false);
        // onLagChanged(false) first hides a banner left from serious lag, then the thresholds may
        // show it again.
        showIfLagging(delay, loss);
      }
    } else {
      // Not an RTC sample: no stats to judge, so it counts as no lag.
      showIfLagging(0, 0);
    }
  }

  /**
   * A banner is shown only when loss or delay is over its threshold and the last one is older than
   * the continue time; e.g. banners at t = 0 and t = 4 minutes with the default 5 give only the
   * first.
   */
  public final void showIfLagging(long delay, long loss) {
    if ((loss > weakNetLossSize) || (delay > weakNetDelayTime)) {
      if (container != null) {
        long currentShowTime = System.currentTimeMillis();
        if (currentShowTime > this.lastShowTime + weakNetContinueTime * 60 * 1000L) {
          this.lastShowTime = currentShowTime;

          if (container != null) {
            container.setVisibility(View.VISIBLE);
            updateQualityView();
            reportNetStatus(true);
            // No earlier hide is removed here; the hide runs 5 s after each threshold-driven show.
            handler.postDelayed(hideTask, 5000);
          }
        }
      }
    }
  }

  /**
   * A null context adds nothing, and no samples reach onSample.
   */
  public void register(Context context) {
    if (context != null) {
      ((RtcReporter) ActivityUtils.getGameSession(context).getRtcReporter()).addListener(this);
    }
  }

  public final void updateQualityView() {
    // Only a mobile session can offer auto quality; other sessions always get the plain tips line.
    if (quality instanceof MobileRunningContext) {
      // With auto quality already selected only the stat tips are shown
      if (ConfigFlags.enabled) {
        if (autoQualitySwitch) {
          // When auto quality is already requested, only the stat tips are shown, with the
          // auto-quality wording.
          if (quality.getRuntimeRequest() != null && "auto".equals(quality.getRuntimeRequest().quality)) {
            showStatTips(true);
          } else {
            if (strongTips != null) {
              ExtFunctionsKt.gone(strongTips);
            }

            if (autoQualityLayout != null) {
              if (autoQualityText != null) {
                String formatString =
                    MiniConfig2.INSTANCE.getString3("mini", "weak_net_auto_quality_text", "");
                // The config text is split on '#': the first piece is the format and the rest,
                // trimmed and without blanks, are its arguments; e.g. "A#x# #y" gives format "A"
                // and arguments x and y.
                String[] ds = formatString.split("#");
                Spanned spanned;
                if (ds.length > 0 && !ds[0].trim().isEmpty()) {
                  String base = ds[0];
                  ArrayList<String> args = new ArrayList<>();
                  for (int i = 1; i < ds.length; ++i) {
                    if (!ds[i].trim().isEmpty()) {
                      args.add(ds[i].trim());
                    }
                  }
                  String[] array = args.toArray(new String[0]);
                  spanned = DensityUtil.formatSpanned(base, array);
                } else {
                  // A missing config text, or one whose first piece is blank, falls back to the
                  // built-in string resource.
                  spanned =
                      Html.fromHtml(
                          ExtFunctionsKt.getStringRes(
                              R.string.gaming_weak_select_auto_quality_layout_text));
                }
                autoQualityText.setText(spanned);
              }
              ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("weak_net_change");
              ExtFunctionsKt.visible(autoQualityLayout);
              // Marks the offer as open, so later serious-lag samples do not redraw the banner
              // until the switch ends or hideTask runs.
              isQualityChanging = true;
            }
            if (tipsText != null) {
              ExtFunctionsKt.gone(tipsText);
            }
          }
        } else {
          showStatTips(false);
        }
      } else {
        showStatTips(false);
      }
    } else {
      if (autoQualityLayout != null) {
        ExtFunctionsKt.gone(autoQualityLayout);
      }
      if (strongTips != null) {
        ExtFunctionsKt.gone(strongTips);
      }
      if (tipsText != null) {
        ExtFunctionsKt.visible(tipsText);
      }
    }
  }

  /**
   * The request is posted to the main handler; a status event is sent only when showNetwork is
   * false, and it carries isBadNet; when it is true nothing is posted.
   */
  public final void reportNetStatus(boolean isBadNet) {
    handler.post(
        () ->
            netSettingRepo.requestCommonSetting(
                quality,
                showNetworkResp -> {
                  if (!showNetworkResp.showNetwork && isBadNet) {
                    EventBusHolder.eventBus
                        .post(new NotifyDialogView.NetStatusEvent(true));
                  } else if (!showNetworkResp.showNetwork) {
                    EventBusHolder.eventBus
                        .post(new NotifyDialogView.NetStatusEvent(false));
                  }
                }));
  }

  /**
   * A lagging call shows the banner, unless the quality offer is open, and reports bad every time;
   * a non-lagging call hides and reports only when lag had shown it.
   */
  public final void onLagChanged(boolean lagging) {
    FrameLayout localContainer = container;
    if (localContainer == null) {
      return;
    }
    if (lagging) {
      isWeakNetShown = true;
      if (!isQualityChanging) {
        localContainer.setVisibility(View.VISIBLE);
        updateQualityView();
      }
      reportNetStatus(true);
    } else {
      // Only lag sets isWeakNetShown, so a banner shown by the thresholds is left to hideTask.
      if (isWeakNetShown) {
        isWeakNetShown = false;
        localContainer.setVisibility(View.GONE);
        reportNetStatus(false);
      }
    }
  }

  /**
   * With increaseSwitch on, the strong stat tips replace the plain tips; otherwise only the plain
   * tips line is shown, and the auto-quality offer is hidden either way.
   */
  public final void showStatTips(boolean hasAutoQuality) {
    if (autoQualityLayout != null) {
      ExtFunctionsKt.gone(autoQualityLayout);
    }
    if (increaseSwitch) {
      if (strongTips != null) {
        ExtFunctionsKt.visible(strongTips);

        int textId = R.string.gaming_bad_net_stat_tips;
        if (hasAutoQuality) {
          textId = R.string.general_bad_net_stat_tips_when_auto_quality;
        }
        strongTips.setText(textId);
      }
      if (tipsText != null) {
        ExtFunctionsKt.gone(tipsText);
      }
    } else {
      if (strongTips != null) {
        ExtFunctionsKt.gone(strongTips);
      }
      if (tipsText != null) {
        ExtFunctionsKt.visible(tipsText);
      }
    }
  }
}
