/*
 * Supplies the content and position of a scan toast by storing the offsets and the message, and
 * builds the toast view from a layout on demand. ScanToast reads the offsets to pick a gravity and
 * then calls createView.
 */
package com.netease.mpay.codescanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.toast.ToastContent;

public class ScanToastView implements ToastContent {
    public final int xOffset;
    public final int yOffset;
    public final Context context;
    public final String message;

    public ScanToastView(int xOffset, int yOffset, Context context, String message) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.context = context;
        this.message = message;
    }

    @Override
    public int getXOffset() {
        return xOffset;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }

    @Override
    public View createView() {
        // Inflated without a parent, so the inner layout's size is adjusted directly below rather
        // than through a container.
        View view = LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_scan_code_login_toast, null, false);

        View layout = view.findViewById(R.id.netease_mpay__login_scan_code_toast_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // The inner layout's width is fixed to the max-width dimension, replacing whatever width
        // the layout file gave it.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_scan_code_toast_max_width);
        layout.setLayoutParams(layoutParams);

        TextView textView = (TextView) view.findViewById(R.id.netease_mpay__login_scan_code_toast);
        textView.setText(message);

        return view;
    }
}
