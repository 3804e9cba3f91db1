/*
 * A download status bar made of a progress mask with percent text, a pause/continue control, and a
 * completion button whose label and action follow uiState. onFinishInflate binds the bar's own
 * child views and click handlers, while setRootView must supply actionTips and rightTip from a
 * separate side bar. setPercent and updateState both write uiState, and onClick reads it to choose
 * an action. The state controls toggle between downloading and paused, report an event, and pause
 * or resume through the presenter. The completion button requests install, opening a local APK, a
 * quit and restart, or storage clearing. uiParam keeps the last percent and needed size.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.core.LaunchStats;
import com.telderex.micro.core.MicroContextHolder;
import com.telderex.micro.track.EventParamBuilder;
import com.telderex.micro.launch.FloatSettingPanel.ActionListenerImpl;
import com.telderex.micro.launch.FloatSettingPanel.FloatCallback;
import com.telderex.micro.launch.GameActivity.FloatCallbackImpl;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenterImpl;
import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeProperties;

public class DownloadProgressBar extends FrameLayout implements View.OnClickListener {

    /**
     * Bound in onFinishInflate and null before inflation, so updateState and setPercent must not
     * run earlier.
     */
    public ImageView stateImage;
    public MaskView progressMask;
    public TextView stateText;
    public TextView percentText;
    public TextView completeText;
    public TextView speedView;
    public TextView sizeView;

    public ActionListener listener;
    /**
     * Taken from the side bar in setRootView, not from this layout.
     */
    public TextView actionTips, rightTip;

    /**
     * Codes used here: 0 waiting, 1 downloading, 2 paused, 3 install label, 4 open label, 5
     * restart label, 6 low storage, 7 decompressing. onClick acts on 0 to 6.
     */
    public int uiState = 0;

    /**
     * 保存当前状态对应的参数，比如当前百分比、所需空间等
     */
    public Bundle uiParam;

    public DownloadProgressBar(Context context) {
        super(context);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
       // Created on every constructor path, so setPercent and state 6 can write to it.
       uiParam = new Bundle();
    }

    /**
     * Only state 6 reads param, so the other states accept null; an unknown code changes nothing,
     * uiState included.
     */
    public void updateState(int state, Bundle param) {
        switch (state) {
            // The control shows the action a click will take: pause while downloading, continue
            // while paused. percentText is left as setPercent set it.
            case 1: // 下载中
                uiState = state;
                stateImage.setImageResource(R.drawable.yike_ic_pause);
                stateImage.setVisibility(View.VISIBLE);
                stateText.setText(R.string.dl_state_pause);
                stateText.setVisibility(View.VISIBLE);
                completeText.setVisibility(View.GONE);

                actionTips.setVisibility(View.INVISIBLE);
                rightTip.setVisibility(View.INVISIBLE);
                break;

            case 2: // 已暂停
                uiState = state;
                stateImage.setImageResource(R.drawable.yike_ic_continue);
                stateImage.setVisibility(View.VISIBLE);
                stateText.setText(R.string.dl_state_continue);
                stateText.setVisibility(View.VISIBLE);
                completeText.setVisibility(View.GONE);

                actionTips.setVisibility(View.VISIBLE);
                actionTips.setText(R.string.download_tips_paused);
                rightTip.setVisibility(View.INVISIBLE);
                break;

            // States 4, 3, 5 and 7 hide the state controls and percent and fill the mask to 100;
            // they differ only in the completion label and in whether a tip shows.
            case 4:
                uiState = state;
                stateImage.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                completeText.setText(R.string.download_progress_open);

                actionTips.setVisibility(View.INVISIBLE);
                rightTip.setVisibility(View.INVISIBLE);
                progressMask.setOffset(100);
                break;

            case 3:
                uiState = state;
                stateImage.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                completeText.setText(R.string.download_progress_install);

                actionTips.setVisibility(View.INVISIBLE);
                rightTip.setVisibility(View.INVISIBLE);
                progressMask.setOffset(100);
                break;

            case 5:
                uiState = state;
                stateImage.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                completeText.setText(R.string.res_download_restart);

                actionTips.setVisibility(View.VISIBLE);
                actionTips.setText(R.string.download_tips_finished_one);
                rightTip.setVisibility(View.INVISIBLE);

                progressMask.setOffset(100);
                break;

            case 7: // zip包解压状态
                uiState = state;
                stateImage.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                completeText.setText(R.string.download_tips_decompress);

                actionTips.setVisibility(View.INVISIBLE);
                rightTip.setVisibility(View.INVISIBLE);

                progressMask.setOffset(100);
                break;

            case 6: // 存储空间不足
                uiState = state;
                stateImage.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                completeText.setText(R.string.yike_go_clear);

                actionTips.setVisibility(View.VISIBLE);
                // param must be non-null here. A missing or empty needSize becomes an empty
                // string, so the formatted tip is still built.
                String needSize = param.getString("needSize");
                if(TextUtils.isEmpty(needSize)){
                    needSize = "";
                }
                actionTips.setText(getResources().getString(R.string.yike_go_clear_tip, needSize));
                rightTip.setVisibility(View.INVISIBLE);

                // Saved so that getCurrentUiParam reports the size behind the current tip.
                uiParam.putString("needSize", needSize);
                break;
            // Only the icon and label change; visibility, tips and mask stay as they were.
            case 0: // 等待下载
                uiState = state;
                stateImage.setImageResource(R.drawable.yike_ic_pause);
                stateText.setText(R.string.yike_wait_downloading);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live Bundle, not a copy, so changes made by the caller reach this view.
     */
    public Bundle getCurrentUiParam() {
        return uiParam;
    }

    public int getCurrentUiState() {
        return uiState;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any of the three views acts as the same pause/resume toggle.
        if (id == R.id.state_text || id == R.id.state_img || id == R.id.percent_text) {
            if (uiState == 1) {
                // The UI switches to paused before the pause call; null is fine because state 2
                // ignores param.
                updateState(2, null);

                LaunchStats stats = MicroContextHolder.getLaunchStats();
                // The pause event adds the measured download rate from YiKeProperties and carries
                // more launch fields than the resume event.
                int realKbps = YiKeProperties.getInt("downloadRealKbps");
                EventTrack.event("touch_pause_download", EventParamBuilder.build(stats.gameId, stats.userId, stats.appVersion, realKbps, stats.channel));
                if (listener != null) {
                    // listener must be an ActionListenerImpl whose outer callback is a
                    // FloatCallbackImpl, and the fragment's presenter must be a GamePresenterImpl;
                    // any other type throws ClassCastException.
                    FloatCallback floatCallback = ((ActionListenerImpl) listener).outer.callback;
                    if (floatCallback != null) {
                        FloatCallbackImpl floatCallbackImpl = (FloatCallbackImpl) floatCallback;
                        GameFragment fragment = floatCallbackImpl.outer.mGameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onDownloadPause");
                        YiKe yiKe = ((GamePresenterImpl) fragment.presenter).yiKe;
                        // Without a YiKe instance only the UI changes; the download itself is not
                        // paused.
                        if (yiKe != null) {
                            yiKe.pauseDownload();
                        }
                        // The floating indicator swaps to its paused image; the resume branch
                        // below reverses this.
                        if (floatCallbackImpl.outer.mFloatPausedImg != null) {
                            floatCallbackImpl.outer.mFloatPausedImg.setVisibility(View.VISIBLE);
                            floatCallbackImpl.outer.mFloatProgress.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                // 点击“下载”
                if (uiState == 2 || uiState == 0) {
                    // Waiting (0) and paused (2) both start downloading; states 3 to 7 do nothing
                    // on these views.
                    updateState(1, null);

                    LaunchStats stats = MicroContextHolder.getLaunchStats();
                    EventTrack.event("touch_resume_download", EventParamBuilder.build(stats.gameId, stats.appVersion));

                    if (listener != null) {
                        FloatCallback floatCallback = ((ActionListenerImpl) listener).outer.callback;
                        if (floatCallback != null) {
                            FloatCallbackImpl floatCallbackImpl = (FloatCallbackImpl) floatCallback;
                            GameFragment fragment = floatCallbackImpl.outer.mGameFragment;
                            LogUtil.d("GameFragment", "FloatListener.onDownloadResume");
                            ((GamePresenterImpl) fragment.presenter).resumeDownload();
                            if (floatCallbackImpl.outer.mFloatPausedImg != null) {
                                floatCallbackImpl.outer.mFloatPausedImg.setVisibility(View.GONE);
                                floatCallbackImpl.outer.mFloatProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        } else if (id == R.id.complete) {
            // Without a listener, the completion button has no effect in any state; states 0 to 2
            // and 7 have no action here.
            if (listener != null) {
                if (uiState == 3) {
                    FloatCallback floatCallback = ((ActionListenerImpl) listener).outer.callback;
                    if (floatCallback != null) {
                        ((FloatCallbackImpl) floatCallback).outer.mGameFragment.onRequestInstall();
                    }
                } else if (uiState == 4) {
                    FloatCallback floatCallback = ((ActionListenerImpl) listener).outer.callback;
                    if (floatCallback != null) {
                        ((FloatCallbackImpl) floatCallback).outer.mGameFragment.onRequestLocalApk();
                    }
                } else if (uiState == 5) {
                    FloatCallback floatCallback = ((ActionListenerImpl) listener).outer.callback;
                    if (floatCallback != null) {
                        ((FloatCallbackImpl) floatCallback).outer.quitApp(true);
                        // The app restarts into the downloaded game right after quitApp(true).
                        MicroContextHolder.restartApp(150);
                    }
                } else if (uiState == 6) {
                    FloatCallback floatCallback = ((ActionListenerImpl) listener).outer.callback;
                    if (floatCallback != null) {
                        ((FloatCallbackImpl) floatCallback).outer.onTouchGoClear();
                    }
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these ids. The speed and size views are bound but get no click
        // handler or text in this class.
        progressMask = (MaskView) findViewById(R.id.mask_view);
        stateImage = (ImageView) findViewById(R.id.state_img);
        stateText = (TextView) findViewById(R.id.state_text);
        stateImage.setOnClickListener(this);
        stateText.setOnClickListener(this);
        percentText = (TextView) findViewById(R.id.percent_text);
        percentText.setOnClickListener(this);
        completeText = (TextView) findViewById(R.id.complete);
        completeText.setOnClickListener(this);
        speedView = (TextView) findViewById(R.id.speed_text);
        sizeView = (TextView) findViewById(R.id.size_text);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setPercent(float percent) {
        // The raw value is stored before clamping: 104.5 is kept as 104.5 but shown as 100.0%.
        // Values below 0 are not clamped.
        uiParam.putFloat("percent", percent);

        if (percent >= 100) {
            percent = 100;
        }

        // Sets downloading directly, bypassing updateState, so the side-bar tips are left alone;
        // the next click on a state control then pauses.
        uiState = 1;
        // The mask takes the truncated integer: 37.9 gives 37, while the text reads 37.9%.
        progressMask.setOffset((int) percent);

        stateImage.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateImage.setImageResource(R.drawable.yike_ic_pause);
        stateText.setText(R.string.dl_state_pause);

        percentText.setVisibility(View.VISIBLE);
        percentText.setText(percent + "%");
        completeText.setVisibility(View.GONE);
    }

    /**
     * Must run before updateState with any state but 0, because every other state sets the
     * visibility of actionTips and rightTip.
     */
    public void setRootView(View sideBar) {
        actionTips = (TextView) sideBar.findViewById(R.id.action_tips);
        rightTip = (TextView) sideBar.findViewById(R.id.tv_right_tip);
    }

    /**
     * 通知UI监听器，用于和外部同步消息
     */
    public interface ActionListener {
    }

}
