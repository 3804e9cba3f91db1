/*
 * Answers the three QQ UI callbacks by building one ShareResult ("OK", "error" or "cancel") for
 * the stored channel, detaching itself from its helper first.
 */
package app.enhance.share;

import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Turns the QQ SDK's answer into one share result for the channel. */
public class QqListener implements IUiListener {
    public final ShareImpl.QqShareHelper helper;
    public final ShareStruct.ShareListener callback;
    public final String channel;

    public QqListener(ShareImpl.QqShareHelper helper, ShareStruct.ShareListener callback, String channel) {
        this.helper = helper;
        this.callback = callback;
        this.channel = channel;
    }

    private void report(String result, String error) {
        // Cleared on every outcome and before the callback runs.
        helper.listener = null;
        if (callback != null) {
            callback.onResult(new ShareStruct.ShareResult(result, channel, error));
        }
    }

    @Override
    public void onComplete(Object response) {
        report("OK", "");
    }

    @Override
    public void onError(UiError error) {
        // A null UiError gives an empty message rather than null.
        report("error", error == null ? "" : error.errorMessage);
    }

    @Override
    public void onCancel() {
        report("cancel", "");
    }
}
