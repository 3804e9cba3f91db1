// Stand-in for the UniSDK host base (proprietary), which loads channel plug-ins such as SdkGl.
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A channel plug-in's base: properties and features in memory; share results go to the host's listener. */
public abstract class SdkBase {
    /** The host's share callback. */
    public interface ShareListener {
        void onShareFinished(boolean ok);
    }

    protected final Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    private ShareListener shareListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String name, boolean on) {
        props.put(name, on ? "1" : "0");
    }

    public boolean hasLogin() {
        return "1".equals(props.get("LOGIN_STAT"));
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    /** The host would tell its login listener; none listens here. */
    protected void loginDone(int code) {
    }

    protected void shareFinished(boolean ok) {
        if (shareListener != null) shareListener.onShareFinished(ok);
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void setDebugMode(boolean v);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void openManager();

    public abstract String getChannel();

    public abstract void upLoadUserInfo();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void share(ShareInfo info);

    protected abstract String specialShareChannel(ShareInfo info);

    public abstract boolean hasPlatform(String name);
}
