/*
 * Full-screen dialog that stacks a WebView above reject and accept buttons. Accepting stores
 * consent in SharedPrefs, enables data collection through EventTrack, closes the dialog and then
 * tells the callback. Rejecting only closes the dialog and tells the callback. Nothing here loads
 * a page, so the caller does that through webView and sets callback.
 */
package com.telderex.micro.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.utils.SharedPrefs;
import com.telderex.sdk.EventTrack;

/** User agreement: the page at the caller's url in a WebView, with accept and reject. */
public class ProtocolDialog extends Dialog {
    public WebView webView;
    /**
     * May stay null; both buttons check it before use.
     */
    public ProtocolCallback callback;
    public final Button acceptButton;
    public final Button rejectButton;

    public ProtocolDialog(Activity activity, int themeResId, boolean modal) {
        super(activity, themeResId);
        // With modal true, back and outside taps don't close the dialog, so only a button ends it.
        setCancelable(!modal);
        setCanceledOnTouchOutside(!modal);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(activity);
        // Height 0 with weight 1 gives the WebView all the space left after the two buttons.
        root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1f));
        rejectButton = new Button(activity);
        rejectButton.setText("拒绝");
        acceptButton = new Button(activity);
        acceptButton.setText("同意");
        root.addView(rejectButton);
        root.addView(acceptButton);
        setContentView(root);
        // -1 is MATCH_PARENT for both sides, so the window fills the screen.
        getWindow().setLayout(-1, -1);
        acceptButton.setOnClickListener(v -> {
            // Consent is kept, so the dialog is skipped from now on.
            SharedPrefs.putBoolean("yike_user_protocol", true);
            EventTrack.enableDataCollect();
            // Dismissed before the callback runs, in both handlers.
            dismiss();
            if (callback != null) callback.onClickAccept();
        });
        rejectButton.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onClickReject();
        });
    }
}
