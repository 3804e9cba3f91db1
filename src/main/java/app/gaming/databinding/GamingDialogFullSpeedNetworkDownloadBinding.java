/*
 * Inflates the full-speed download dialog's layout and looks up its text, progress and two exit
 * buttons once, so callers use fields instead of findViewById. Build it with inflate, then put
 * getRoot into the dialog.
 */
package app.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

/** Views of gaming_dialog_full_speed_network_download, found by id. */
public final class GamingDialogFullSpeedNetworkDownloadBinding {
    private final View root;
    public final TextView contentTv;
    public final ProgressBar progressBar;
    public final TextView progressTv;
    public final Button exitFullSpeedDownloadBtn1;
    public final Button exitFullSpeedDownloadBtn2;

    private GamingDialogFullSpeedNetworkDownloadBinding(View root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, so a field is null if the layout
        // drops that view.
        contentTv = root.findViewById(R.id.content_tv);
        progressBar = root.findViewById(R.id.progress_bar);
        progressTv = root.findViewById(R.id.progress_tv);
        exitFullSpeedDownloadBtn1 = root.findViewById(R.id.exit_full_speed_download_btn1);
        exitFullSpeedDownloadBtn2 = root.findViewById(R.id.exit_full_speed_download_btn2);
    }

    public View getRoot() {
        return root;
    }

    public static GamingDialogFullSpeedNetworkDownloadBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the root is added to nothing and its XML layout
        // params are not applied, so the caller must place getRoot itself.
        return new GamingDialogFullSpeedNetworkDownloadBinding(inflater.inflate(R.layout.gaming_dialog_full_speed_network_download, null, false));
    }
}
