/*
 * Builds the float menu dialog from a layout and wires its controls to SettingPrefs and to the
 * game. Video level and network-state changes are written to the prefs first and then forwarded to
 * panelListener, while item clicks close the dialog before calling the game. The hang-up switch
 * and the suspendStarted flag are kept in step through updateSuspendState, which the switch's off
 * path also uses.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telderex.entity.FeatureConfig;
import com.telderex.micro.R;
import com.telderex.micro.dialog.SuspendTimeoutDialog;
import com.telderex.micro.game.SettingPrefs;
import com.telderex.micro.view.ChooseView;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.sdk.YiKeProperties;

import java.util.Arrays;

/**
 * The float button's menu: video level, network-state overlay, hang-up with timeout, small window,
 * restart, multi-account, and the download progress bar. Menu actions go to {@link #panelListener}.
 */
public class FloatSettingPanel {
    /** Game-side actions of the menu items. */
    public interface Listener {
        void onVideoLevel(int level);

        void onNetState(boolean enabled);

        void onSmallWindow();

        void onRestart();

        void onMultiClient();
    }

    public interface FloatListener {
    }

    /** Download actions of the progress bar (DownloadProgressBar reaches the game screen through it). */
    public interface FloatCallback {
    }

    /** Answer of the hang-up timeout dialog. */
    public static class SuspendCallback implements SuspendTimeoutDialog.SuspendSelectListener {
        public final FloatSettingPanel outer;

        public SuspendCallback(FloatSettingPanel outer) {
            this.outer = outer;
        }
    }

    /** The progress bar's listener; leads to the panel and so to its callback. */
    public static class ActionListenerImpl implements DownloadProgressBar.ActionListener {
        public final FloatSettingPanel outer;

        public ActionListenerImpl(FloatSettingPanel outer) {
            this.outer = outer;
        }
    }

    public final Context context;
    public final SettingPrefs settingPrefs;
    public final View rootView;
    public final Dialog panelDialog;
    public final ImageView adImageView;
    public final TextView userIdView;
    public final TextView versionView;
    public final TextView streamInfoView;
    public final ChooseView chooseView;
    public final DownloadProgressBar progressBar;
    public final Switch netStateSwitch;
    public final Switch suspendSwitch;
    public FeatureConfig featureConfig;
    public FloatListener listener;
    public Listener panelListener;
    public FloatCallback callback;
    public boolean hasCutout;
    public int cutoutHeight;
    /**
     * True while a hang-up runs; the hang-up switch reads it so that turning the switch on from
     * code does not open the timeout dialog again.
     */
    public boolean suspendStarted;

    public FloatSettingPanel(Activity activity, int layoutRes, SettingPrefs prefs) {
        context = activity;
        settingPrefs = prefs;
        // Inflated without a parent view; the dialog takes the view as its content, and the
        // translucent theme lets the screen behind show around the menu.
        rootView = LayoutInflater.from(activity).inflate(layoutRes, null);
        panelDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        panelDialog.setContentView(rootView);
        adImageView = rootView.findViewById(R.id.ad_image);
        userIdView = rootView.findViewById(R.id.user_id);
        versionView = rootView.findViewById(R.id.version);
        streamInfoView = rootView.findViewById(R.id.streamInfo);
        netStateSwitch = rootView.findViewById(R.id.net_state_switch);
        suspendSwitch = rootView.findViewById(R.id.suspend_switch_button);
        // Set before bindSwitch attaches the listener, so restoring the stored value neither saves
        // the prefs again nor calls onNetState.
        netStateSwitch.setChecked(prefs.networkStateEnabled);
        bindSwitch(netStateSwitch);
        bindSwitch(suspendSwitch);
        chooseView = rootView.findViewById(R.id.quality_choose);
        // Items come from the video_level_values array, and the stored videoLevel is used as the
        // selected index into it.
        chooseView.setItems(Arrays.asList(activity.getResources().getTextArray(R.array.video_level_values)));
        chooseView.setSelectIndex(prefs.videoLevel);
        // A pick stores the index, saves both settings and only then tells the game the new level.
        chooseView.setOnItemSelectListener((view, index) -> {
            settingPrefs.videoLevel = index;
            settingPrefs.save();
            if (panelListener != null) panelListener.onVideoLevel(index);
        });
        progressBar = rootView.findViewById(R.id.download_progress);
        progressBar.setRootView(rootView);
        progressBar.setListener(new ActionListenerImpl(this));
        // Each of these items closes the menu and then calls the matching Listener method through
        // act.
        rootView.findViewById(R.id.small_window_click).setOnClickListener(v -> act(Listener::onSmallWindow));
        rootView.findViewById(R.id.restart_game_click).setOnClickListener(v -> act(Listener::onRestart));
        rootView.findViewById(R.id.game_multi_instance_click).setOnClickListener(v -> act(Listener::onMultiClient));
    }

    /**
     * Dismisses first so the menu is gone before the game acts; with no panelListener set the
     * click only closes the menu.
     */
    private void act(java.util.function.Consumer<Listener> action) {
        panelDialog.dismiss();
        if (panelListener != null) action.accept(panelListener);
    }

    /** Net-state switch: stores the flag; hang-up switch: on asks for the timeout, off ends the hang-up. */
    public void bindSwitch(Switch view) {
        view.setOnCheckedChangeListener(null);
        // One handler serves both switches, told apart by identity; any switch other than
        // netStateSwitch is handled as the hang-up switch.
        view.setOnCheckedChangeListener((button, checked) -> {
            if (button == netStateSwitch) {
                settingPrefs.networkStateEnabled = checked;
                settingPrefs.save();
                if (panelListener != null) panelListener.onNetState(checked);
            } else if (checked) {
                // When updateSuspendState turns the switch on, suspendStarted is already true, so
                // the timeout dialog is not shown a second time.
                if (!suspendStarted) {
                    SuspendTimeoutDialog dialog = new SuspendTimeoutDialog(context);
                    dialog.listener = new SuspendCallback(this);
                    dialog.show();
                }
            } else {
                // Turning off goes through updateSuspendState, which finds the switch already off
                // and so does not fire this handler again, then stores suspend_start as false.
                updateSuspendState(this, false);
                YiKeProperties.putBoolean("suspend_start", false);
            }
        });
    }

    public static void updateSuspendState(FloatSettingPanel panel, boolean started) {
        // The flag is set before the switch because setChecked fires the switch listener; for
        // started true, suspendStarted becomes true, then setChecked(true) reaches the checked
        // branch, sees the flag and skips the dialog. The switch is touched only when its state
        // differs, which ends any echo.
        panel.suspendStarted = started;
        if (panel.suspendSwitch.isChecked() != started) panel.suspendSwitch.setChecked(started);
    }

    /** Download state for the progress bar: 1 running, 2 paused, 3 APK ready, 4 installed, 5 res ready, 6 no space. */
    public void refreshUI(int state, Bundle data) {
        // Only forwards; what each state shows is decided by DownloadProgressBar.
        progressBar.updateState(state, data);
    }

    public void dismiss() {
        panelDialog.dismiss();
    }
}
