// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.widget.Toast;

import com.netease.mpay.SdkSettings;

/** The welcome banner after a login, shown as a plain toast. */
public class LoginWelcomeView {
    private final Activity activity;

    public LoginWelcomeView(Activity activity, String gameId, String uid, String account, SdkSettings config) {
        this.activity = activity;
    }

    public void show(int loginType, String displayName, String welcome) {
        Toast.makeText(activity, displayName + " " + welcome, Toast.LENGTH_SHORT).show();
    }
}
