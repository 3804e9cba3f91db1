/*
 * Passes share outcomes from a ShareStruct listener to the web side. Results go to the WebBridge's
 * onShareResult together with the stored activity, and errors go to ShareUtils.reply with this
 * adapter and the message.
 */
package app.gaming.web;

import android.app.Activity;

import app.enhance.share.ShareUtils;

import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.netease.android.cloudgame.web.NWebView;

public final class ShareCallbackAdapter implements ShareStruct.ShareListener {

	public final NWebView.WebBridge webViewCallback;
	public final Activity activity;

	public ShareCallbackAdapter(NWebView.WebBridge webViewCallback, Activity activity) {
		this.webViewCallback = webViewCallback;
		this.activity = activity;
	}

	@Override
	public final void onResult(ShareStruct.ShareResult result) {
		webViewCallback.onShareResult(activity, result);
	}

    @Override
    public void onError(String errMsg) {
        ShareUtils.reply(this, errMsg);
    }
}
