/*
 * Weibo SDK share callback that reports the outcome to the pending listener on its WeiboShareImpl.
 * Completion reports OK and shows a success toast, cancel reports cancel, and errors go to the
 * impl's reportError. Completion and cancel clear the listener afterwards, so it fires once for
 * either.
 */
package com.netease.android.cloudgame.enhance.share;

import androidx.annotation.Keep;

import com.netease.android.cloudgame.enhance.R;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import app.enhance.share.WeiboShareImpl;

import common.util.DensityUtil;

public class WB$1 implements WbShareCallback {
  public final WeiboShareImpl weiboShare;

  public WB$1(WeiboShareImpl weiboShareImpl) {
    this.weiboShare = weiboShareImpl;
  }

  @Override
  @Keep
  public void onComplete() {
    // The callback is cleared even when it was already null, and the toast shows either way.
    if (this.weiboShare.callback != null) {
      this.weiboShare.callback.onResult(new ShareStruct.ShareResult("OK", this.weiboShare.channel, ""));
    }

    this.weiboShare.callback = null;
    DensityUtil.showToast(R.string.enhance_share_success);
  }

  @Override
  @Keep
  public void onError(UiError error) {
    // A null UiError is reported with an empty message.
    this.weiboShare.reportError(error == null ? "" : error.errorMessage);
  }

  @Override
  @Keep
  public void onCancel() {
    if (this.weiboShare.callback != null) {
      // Cancel reports with the impl's channel and an empty error, and shows no toast.
      this.weiboShare.callback.onResult(new ShareStruct.ShareResult("cancel", this.weiboShare.channel, ""));
    }

    this.weiboShare.callback = null;
  }
}
