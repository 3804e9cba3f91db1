/*
 * Inflates the dialog layout without a parent and looks up each view once in the constructor, so
 * the fields hold the views of that one inflation.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

/** Views of gaming_dialog_bad_network_download, found by id. */
public final class GamingDialogBadNetworkDownloadBinding {
    private final View root;
    public final TextView contentTv;
    public final ProgressBar progressBar;
    public final TextView progressTv;
    public final Button leftBtn;
    public final Button rightBtn;

    private GamingDialogBadNetworkDownloadBinding(View root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, so any of these fields can be
        // null.
        contentTv = root.findViewById(R.id.content_tv);
        progressBar = root.findViewById(R.id.progress_bar);
        progressTv = root.findViewById(R.id.progress_tv);
        leftBtn = root.findViewById(R.id.left_btn);
        rightBtn = root.findViewById(R.id.right_btn);
    }

    public View getRoot() {
        return root;
    }

    public static GamingDialogBadNetworkDownloadBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout params in the xml root are not applied until the caller
        // attaches the view.
        return new GamingDialogBadNetworkDownloadBinding(inflater.inflate(R.layout.gaming_dialog_bad_network_download, null, false));
    }
}
