/* Stand-in for the cloud-game vendor UI library (com.vrviu.common), written from its callers. */
package com.vrviu.common.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.telderex.micro.view.MaskView;

/** Download prompt: a state view with a progress mask, and a retry action. */
public class VrDownloadDialog extends VrBaseDialog {
    public interface DownloadDialogActions {
        void onReDownload();
    }

    /** The dialog's state view; state codes are the fragment's download states. */
    public static class DownloadView extends FrameLayout {
        public final MaskView maskView;
        public int state;

        public DownloadView(Context context) {
            super(context);
            maskView = new MaskView(context);
            addView(maskView);
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public DownloadDialogActions actionListener;
    public final DownloadView downloadView;

    public VrDownloadDialog(Context context) {
        super(context);
        downloadView = new DownloadView(context);
    }
}
