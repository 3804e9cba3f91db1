/*
 * Runs the scan-code login step of the shared login flow. It titles the screen with the scanning
 * device and game, can show a remember-login checkbox, and starts the scan-code login task for the
 * flow's stored user. The checkbox, its click and toggle listeners and the tip toast all meet in
 * showRememberTip, which loads the server config the first time the tip opens. The task reports
 * back through ScanCodeLoginCallback, whose failure paths use this object's user, resources and UI
 * helper. Cancelling sends a cancel result before the base flow's own cancel handling.
 */
package com.netease.mpay.codescanner;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.LoginFlow;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.config.ServerConfig;
import com.netease.mpay.data.store.ServerConfigStore;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.LoginRequest;
import com.netease.mpay.intent.RequestIntent;
import com.netease.mpay.intent.ScanCodeRequest;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.task.ScanCodeLoginTask;
import com.netease.mpay.view.widget.RememberCheckBox;

import androidx.fragment.app.FragmentActivity;

public class ScanCodeLogin extends LoginFlow {
    /**
     * Cached server config. It stays null until showRememberTip(true) first loads it from the
     * store, and is reused after that.
     */
    public ServerConfig loginConfig;
    /**
     * Set only when the request's remember mode is supported and null otherwise. When it is null,
     * loginWithUser sends false as the remember flag.
     */
    public RememberCheckBox rememberCheckBox;
    /**
     * Follows the same null rule as rememberCheckBox, so centerContent checks it before use.
     */
    public LinearLayout checkboxContent;

    public ScanCodeLogin(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        // The template gets the device name in its first slot and the game name in its second.
        return String.format(resources.getString(R.string.netease_mpay__scancode_title_game_template),
                ((ScanCodeRequest) request).info.deviceName,
                ((ScanCodeRequest) request).info.gameName);
    }

    @Override
    public LoginRequest.LoginType getLoginType() {
        return LoginRequest.LoginType.SCAN_CODE_LOGIN;
    }

    @Override
    public LoginRequest.LoginType getOtherLoginType() {
        return LoginRequest.LoginType.SCAN_CODE_OTHER_LOGIN;
    }

    @Override
    public RequestIntent createRequest(Intent intent) {
        return new ScanCodeRequest(intent);
    }

    @Override
    public void initRememberCheckbox() {
        // Nothing is set up, and both view fields stay null, unless the request's remember mode is
        // supported.
        if (ServerHelper.RememberSupport.isSupported(((ScanCodeRequest) request).info.rememberMode)) {
            checkboxContent = (LinearLayout) activity.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
            checkboxContent.setVisibility(View.VISIBLE);
            // One listener instance serves both the row and the tip text, so a tap on either
            // toggles the same checkbox.
            ScanCodeCheckboxClickListener scanCodeCheckboxClickListener = new ScanCodeCheckboxClickListener(this);
            checkboxContent.setOnClickListener(scanCodeCheckboxClickListener);
            TextView keepTipView = (TextView) checkboxContent.findViewById(R.id.netease_mpay__remember_login_info);
            keepTipView.setOnClickListener(scanCodeCheckboxClickListener);
            // The initial checked state comes from the same remember mode value that enabled the
            // row.
            boolean defaultCheckedStatus = ServerHelper.RememberSupport.isSelected(((ScanCodeRequest) request).info.rememberMode);
            rememberCheckBox = new RememberCheckBox(
                    checkboxContent.findViewById(R.id.netease_mpay__remember_selected),
                    checkboxContent.findViewById(R.id.netease_mpay__remember_unselected),
                    defaultCheckedStatus)
                    .setOnToggleListener(new ScanCodeToggleListener(this));

            // The box can start checked without any user tap, so the tip is shown here directly in
            // that case.
            if (defaultCheckedStatus) {
                showRememberTip(true);
            }
        }
    }

    @Override
    public void loginWithUser(User user) {
        // The check uses the flow's stored user field. With no stored user, an error result is
        // sent and no task starts.
        if (this.user == null) {
            new ErrorResult(resources.getString(R.string.netease_mpay__scancode_err_login_no_user), false).sendResult(activity);
            return;
        }
        // The stored user is bound before the task starts, and the token passed on is read from
        // that same user.
        bindUser(this.user);
        String token = this.user.token;

        // The remember flag is false whenever the checkbox was never created, for example when the
        // remember mode is unsupported.
        new ScanCodeLoginTask(activity,
                ((ScanCodeRequest) request).getGameId(),
                ((ScanCodeRequest) request).getConfig(),
                token,
                ((ScanCodeRequest) request).info,
                ((ScanCodeRequest) request).code,
                rememberCheckBox != null && rememberCheckBox.isChecked(),
                new ScanCodeLoginCallback(this)).start();
    }

    @Override
    public boolean isGuestAllowed() {
        return true;
    }

    @Override
    public boolean cancelLogin() {
        new CancelResult().sendResult(activity);
        // The cancel result is sent before the base class's cancel handling, and the base class's
        // return value is passed through.
        return super.cancelLogin();
    }

    /**
     * Called by the checkbox click listener, the toggle listener and initRememberCheckbox. true
     * shows the tip toast; false dismisses any scan toast currently showing.
     */
    public final void showRememberTip(boolean isOpen) {
        if (isOpen) {
            if (loginConfig == null) {
                loginConfig = new ServerConfigStore(activity).load();
            }
            // Fall back to the built-in tip when the server config has none
            String msg = loginConfig.qrcodeRemember;
            if (TextUtils.isEmpty(msg)) {
                msg = resources.getString(R.string.netease_mpay__login_qrcode_remember_tip);
            }
            // With xOffset 0 and a nonzero top margin, ScanToast places the tip centered
            // horizontally at the top. A zero margin would center it on screen instead.
            ScanToast.show(activity, msg, 0, resources.getDimensionPixelOffset(R.dimen.netease_mpay__login_scan_code_toast_bg_margin_top));
        } else {
            ScanToast.dismiss();
        }
    }

    @Override
    public void centerContent() {
        // The extra centering is applied only if the checkbox row was created.
        super.centerContent();
        if (checkboxContent != null) {
            checkboxContent.setGravity(Gravity.CENTER);
        }
    }
}
