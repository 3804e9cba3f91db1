/*
 * POST request that asks the server to quit the hang-up for one game, sending operate_type 2 and
 * the game code, for a caller that holds an Activity rather than the fragment. On success, it may
 * show a toast with the last hang-up time. On failure, it shows an urgent dialog whose confirm
 * button finishes that activity through MobileExitClickListener.
 */
package app.mobile;

import com.netease.android.cloudgame.application.CGApp;
import android.app.Activity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.MobileHangUpQuitResp;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger2;
import common.util.DensityUtil;
import gaming.ui.QuitDialogView;

public class MobileHangUpQuitRequest extends SimpleHttp.PostRequest<MobileHangUpQuitResp> {

    /**
     * Read by MobileExitClickListener to find the activity to finish.
     */
    public final Activity activity ;

    public final String gameCode ;

    public MobileHangUpQuitRequest(Activity activity, String url, String gameCode) {
        super(url);
        this.activity = activity ;
        this.gameCode = gameCode ;

        params.put("operate_type", 2);
        params.put("game_code", gameCode);

        // The toast appears only while the server reports the last hang-up as unread.
        successCallback = resp -> {
            Logger2.info("MobileActivity", "quitMobileHangUp success, getLastHangUpTime = " + resp.getLastHangUpTime() + ", resp.isLastRead = " + resp.isLastRead());
            if (!resp.isLastRead()) {
                // Divides by 60 and rounds up, so 61 gives 2 while 0 gives 0 and shows no toast.
                int time = (int) Math.ceil(resp.getLastHangUpTime() / 60f);
                if (time > 0) {
                    DensityUtil.showToast(CGApp.getContext().getString(R.string.gaming_hang_up_last_hang_up_time, time));
                }
            }
        };
        failureCallback = this::onQuitError ;
    }

    /**
     * Failure path: the code and message are only logged, and every error shows the same urgent
     * dialog.
     */
    public void onQuitError(final int code, final String msg) {
        QuitDialogView.QuitItem item = new QuitDialogView.QuitItem(R.string.gaming_hang_up_cancel_failed)
                .withSure(R.string.gaming_hang_up_cancel_failed_confirm, new MobileExitClickListener(MobileHangUpQuitRequest.this));
        item.urgent = true;
        item.show();
        Logger2.error("MobileActivity", "quitMobileHangUp failed, code = " + code + ", msg = " + msg);
    }
}
