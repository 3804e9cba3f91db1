/*
 * share checks the request, builds a ShareImpl on first use and lets it prepare the channel list
 * for this request. A direct share goes straight to shareTo. Otherwise the prepared items' texts
 * fill an AlertDialog, the picked item goes to shareTo, and cancelling the dialog reports a cancel
 * result. shareTo records the channel only when its result is still to come.
 */
package app.enhance.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

/**
 * Entry of a share: a direct share goes to its channel at once, otherwise the channel list is
 * offered. currentChannel names the channel whose result is still pending.
 */
public class ShareManager {
    public String currentChannel;
    public ShareImpl shareImpl;

    public void share(Activity activity, String json, ShareStruct.ShareListener listener) {
        // A null from fromJson is reported as an invalid request by the overload below.
        share(activity, ShareStruct.ShareRequest.fromJson(json), listener);
    }

    public void share(Activity activity, ShareStruct.ShareRequest request) {
        share(activity, request, null);
    }

    public void share(Activity activity, ShareStruct.ShareRequest request, ShareStruct.ShareListener listener) {
        if (request == null || !request.isValid()) {
            if (listener != null) {
                // The result's channel is the request's direct channel when it names one, and
                // empty otherwise, including for a null request.
                listener.onResult(new ShareStruct.ShareResult("error", request == null ? "" : TextUtils.isEmpty(request.directChannel) ? "" : request.directChannel, "invalid share request"));
            }
            return;
        }
        // One ShareImpl is kept and reused across shares, so shareItems holds whatever the latest
        // prepareChannels call left.
        if (shareImpl == null) {
            shareImpl = new ShareImpl();
        }
        shareImpl.prepareChannels(request);
        if (request.isDirectShare()) {
            shareTo(activity, request.directChannel, listener);
            return;
        }
        // Reached only for list shares; with no prepared channel there is nothing to show.
        if (shareImpl.shareItems.isEmpty()) {
            if (listener != null) {
                listener.onResult(new ShareStruct.ShareResult("error", "", "no channel"));
            }
            return;
        }
        // Titles follow shareItems order, so the dialog's which index picks the matching item.
        String[] titles = new String[shareImpl.shareItems.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = shareImpl.shareItems.get(i).text;
        }
        // The click handler reads shareItems when an item is tapped, not when the dialog is shown.
        new AlertDialog.Builder(activity)
                .setItems(titles, (d, which) -> shareTo(activity, shareImpl.shareItems.get(which).channel, listener))
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onResult(ShareStruct.cancelResult());
                })
                .show();
    }

    /** True when the channel's own SDK will answer later. */
    public boolean shareTo(Activity activity, String channel, ShareStruct.ShareListener listener) {
        boolean pending = shareImpl.shareToChannel(activity, channel, listener);
        // A share that finished at once or failed leaves currentChannel null; a pending one sets
        // it, overwriting any earlier channel.
        currentChannel = pending ? channel : null;
        return pending;
    }
}
