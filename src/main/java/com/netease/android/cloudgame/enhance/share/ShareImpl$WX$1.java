/*
 * WeChat SDK event handler that turns a share response into a ShareResult for the pending callback
 * on the WeChat share helper. It logs every field of the response bundle, reports OK or cancel,
 * clears the callback so it fires once, and shows a success toast whether or not a callback was
 * waiting.
 */
package com.netease.android.cloudgame.enhance.share;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.netease.android.cloudgame.enhance.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.enhance.share.ShareImpl;
import app.log.Logger2;
import app.settings.MiniConfig2;

import common.util.DensityUtil;

public class ShareImpl$WX$1 implements IWXAPIEventHandler {
  public final ShareImpl.WeChatShareHelper helper;

  public ShareImpl$WX$1(ShareImpl.WeChatShareHelper weChatShareHelper) {
    this.helper = weChatShareHelper;
  }

  @Override
  @Keep
  public void onReq(BaseReq req) {

  }

  @Override
  @Keep
  public void onResp(BaseResp resp) {
    // Writing the response into a Bundle lets every field be logged without knowing the concrete
    // response type.
    Bundle bundle = new Bundle();
    resp.toBundle(bundle);
    for (String key : bundle.keySet()) {
      Logger2.logFormat("ShareImpl", "wx share bundle key: %s, value: %s", key, bundle.get(key));
    }

    // Any code that does not count as success, including errors that are not cancels, is reported
    // as cancel with an empty error string.
    if (helper.shareCallback != null) {
      // a -6 error counts as success when the config switch is on
      if (resp.errCode == 0
          || (MiniConfig2.INSTANCE.getInt("mini", "share_failure_convert_switch", 0) == 1 && resp.errCode == -6)) {
        // The result is reported on the channel that the helper recorded as pending.
        helper.shareCallback.onResult(new ShareStruct.ShareResult("OK", helper.pendingChannel, ""));
      } else {
        helper.shareCallback.onResult(new ShareStruct.ShareResult("cancel", helper.pendingChannel, ""));
      }

      // Cleared so that a later response cannot reach this callback again.
      helper.shareCallback = null;
    }
    // The success check is repeated here so the toast still shows when no callback was waiting.
    if (resp.errCode == 0 || (MiniConfig2.INSTANCE.getInt("mini", "share_failure_convert_switch", 0) == 1
        && resp.errCode == -6)) {
      DensityUtil.toast(R.string.enhance_share_success);
    }
  }
}
