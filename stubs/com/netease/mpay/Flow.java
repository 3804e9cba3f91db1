// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mpay.intent.RequestIntent;
import com.netease.mpay.intent.ResultIntent;

import androidx.fragment.app.FragmentActivity;

/** What the SDK's host screen drives: it creates a flow and forwards its activity's events to it. */
public abstract class Flow {
    public final FragmentActivity activity;
    public RequestIntent request;

    public Flow(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract RequestIntent createRequest(Intent intent);

    public void onCreate(Bundle savedInstanceState) {
        request = createRequest(activity.getIntent());
    }

    public void onShown(boolean afterActivityResult) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultIntent intent) {
        LoginManager.getInstance().onLoginResult(activity, requestCode, intent);
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }
}
