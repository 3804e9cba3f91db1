// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

public interface AuthenticationCallback {
    void onLoginSuccess(User user);

    void onGuestBindSuccess(User user);

    void onCheckResult(boolean display, boolean needAuthenticate);

    void onRealNameVerified();

    void onLogout(String message, boolean guest);

    void onDialogFinish();

    void onReachAASTimeout();

    void onAASLeftTime(boolean uiblocking, long leftTime);
}
