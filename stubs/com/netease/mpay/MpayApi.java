// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
// Signed in only after a test's own call to finishLogin; pay answers unpaid (1) unless a test sets nextPayCode.
package com.netease.mpay;

import android.app.Activity;

import java.util.Map;

public class MpayApi {
    public interface ResultCallback {
        /** code 0 = success, anything else = failure (data empty). */
        void onResult(int code, String data);
    }

    /** The last API built; tests drive its login through it. */
    public static MpayApi current;
    /** Result code of the next pay: 1 (unpaid) unless a test sets 0. */
    public static int nextPayCode = 1;

    public final Activity activity;
    public final String gameId;
    public final String environment;
    public final String deviceId;
    public final String channel;
    public final MpayConfig config;
    public User user;
    public AuthenticationCallback pendingLogin;
    public int disableLoginCode;
    public boolean onePassLogin;

    public MpayApi(Activity activity, String gameId, String environment, String deviceId, String channel, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.environment = environment;
        this.deviceId = deviceId;
        this.channel = channel;
        this.config = config;
        current = this;
    }

    /** Shows the SDK's login; it answers only once a test calls finishLogin. */
    public void login(AuthenticationCallback callback) {
        pendingLogin = callback;
    }

    /** Test hook: completes the pending login with this user. */
    public void finishLogin(User user) {
        this.user = user;
        AuthenticationCallback cb = pendingLogin;
        pendingLogin = null;
        if (cb != null) cb.onLoginSuccess(user);
    }

    public void logout() {
        User old = user;
        user = null;
        if (old != null && pendingLogin != null) pendingLogin.onLogout("", old.guest);
    }

    public void disableLogin(int code) { disableLoginCode = code; }

    public void enableOnePassLogin(String key) { onePassLogin = true; }

    public boolean setRoleInfo(String roleId, Map<String, String> roleInfo) { return user != null; }

    public void openUserCenter() { }

    public void startRealNameVerify(AuthenticationCallback callback) { pendingLogin = callback; }

    public void showRealnameDialog(AuthenticationCallback callback) { pendingLogin = callback; }

    public void queryAasLeftTime(AuthenticationCallback callback) { }

    public void showMobileBindDialog(ResultCallback callback, int requestCode) { callback.onResult(1, ""); }

    public void pay(String kvsMapJson, String orderId, String userSign, int requestCode, PaymentCallback callback) {
        callback.onFinish(nextPayCode, new PaymentResult(orderId));
    }

    /** Answers data made from the signed-in user (code 0), or fails (1) with nobody signed in. */
    private void answerForUser(ResultCallback callback, java.util.function.Function<User, String> data) {
        User u = user;
        if (u == null) callback.onResult(1, "");
        else callback.onResult(0, data.apply(u));
    }

    public void getUserTicket(ResultCallback callback) { answerForUser(callback, u -> "ticket-" + u.uid + "-" + u.token); }

    public void getUrsPid(ResultCallback callback) { answerForUser(callback, u -> u.uid); }

    public void getUrsTicket(String gameId, ResultCallback callback) { answerForUser(callback, u -> "urs-" + gameId + "-" + u.uid + "-" + u.token); }

    public void getUrsLoginTicket(ResultCallback callback) { answerForUser(callback, u -> "urs-login-" + u.uid + "-" + u.token); }

    public void bindGuestUser() { }

    public void getThirdpartyCredentialsWithType(int type, ResultCallback callback) { callback.onResult(1, ""); }

    public void disableAutoTimeoutAlert(boolean disable) { }

    public void getDeviceTicket(ResultCallback callback) { callback.onResult(1, ""); }

    public boolean hasNotification() { return false; }

    public void showAASDialog(String title, String content, String cancel, String confirm, ResultCallback callback,
            Object extra1, Object extra2) { callback.onResult(1, ""); }

    public void setPlaySoundVolume(float volume) { }

    public void showUserDialog(int requestCode) { }

    public void roleEnter(String serialNumber, int aid, String sdkUid, String roleId, int hostId, String username) { }

    public void roleQuit() { }

    public void initAAS(String gameId, String apiKey, String loginChannel, String udid, String mainHost, String rulesHost) { }

    public void updateAasClientLoginSn(String sn) { }

    public void showForumDialog() { }

    public void updateAasCountdownPosition(int xGravity, int yGravity, int xOffset, int yOffset) { }

    public void updateAasMainHost(String mainHost) { }

    public void showAasTimeoutAlert() { }

    public void exitGame(String param) { }

    public void prepayNeteaseCoin(int requestCode) { }
}
