// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.data.DataManager;
import com.netease.mpay.data.config.UserInfo;
import com.netease.mpay.intent.LoginRequest;
import com.netease.mpay.widget.DialogHelper;

import androidx.fragment.app.FragmentActivity;

/** Login screen: a title, the flow's remember row and a login button that logs in the last stored user. */
public abstract class LoginFlow extends Flow {
    /** Request code of the login screen that retryLogin opens. */
    public static final int LOGIN_REQUEST_CODE = 1;
    public final Resources resources;
    public final DialogHelper uiHelper;
    public User user;
    public boolean guest;

    public LoginFlow(FragmentActivity activity) {
        super(activity);
        resources = activity.getResources();
        uiHelper = new DialogHelper(activity);
    }

    public abstract String getTitle();

    public abstract LoginRequest.LoginType getLoginType();

    public abstract LoginRequest.LoginType getOtherLoginType();

    public abstract void initRememberCheckbox();

    public abstract void loginWithUser(User user);

    public abstract boolean isGuestAllowed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo last = new DataManager(activity, request.getGameId()).userStore().getLastUser();
        if (last != null && (isGuestAllowed() || last.type != UserInfo.TYPE_GUEST)) {
            bindUser(new User(last));
        }
        activity.setContentView(R.layout.netease_mpay__login_scan_code);
        ((TextView) activity.findViewById(R.id.netease_mpay__login_title)).setText(getTitle());
        initRememberCheckbox();
        centerContent();
        activity.findViewById(R.id.netease_mpay__login_button).setOnClickListener(v -> loginWithUser(user));
    }

    public void bindUser(User user) {
        this.user = user;
        guest = user.guest;
    }

    /** Logs the user in again on the login screen; the renewed user then logs in here. */
    public void retryLogin(User user) {
        LoginManager.getInstance().login(activity, request.getLoginParams(), getLoginType(), user, null,
                new AuthenticationCallback() {
                    @Override
                    public void onLoginSuccess(User renewed) {
                        bindUser(renewed);
                        loginWithUser(renewed);
                    }

                    @Override
                    public void onGuestBindSuccess(User user) {
                    }

                    @Override
                    public void onCheckResult(boolean display, boolean needAuthenticate) {
                    }

                    @Override
                    public void onRealNameVerified() {
                    }

                    @Override
                    public void onLogout(String message, boolean guest) {
                    }

                    @Override
                    public void onDialogFinish() {
                    }

                    @Override
                    public void onReachAASTimeout() {
                    }

                    @Override
                    public void onAASLeftTime(boolean uiblocking, long leftTime) {
                    }
                }, LOGIN_REQUEST_CODE);
    }

    public void centerContent() {
        ((LinearLayout) activity.findViewById(R.id.netease_mpay__login_content)).setGravity(Gravity.CENTER);
    }

    /** True: the cancel is handled and the screen closes. */
    public boolean cancelLogin() {
        activity.finish();
        return true;
    }
}
