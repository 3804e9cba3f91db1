/*
 * POST request that asks the server to quit the hang-up for one game, sending operate_type 2 and
 * the game code. The request is bound to a MobileGamingFragment, which queues it from
 * onCreateView. On success, it may show a toast with the last hang-up time. On failure, it shows
 * an urgent dialog whose confirm button finishes the fragment's host activity through
 * FragmentExitClickListener.
 */
package app.mobile;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.MobileHangUpQuitResp;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger2;
import common.util.DensityUtil;
import gaming.ui.QuitDialogView;

public class FragmentHangUpQuitRequest extends SimpleHttp.PostRequest<MobileHangUpQuitResp> {

    /**
     * Read by FragmentExitClickListener to find the activity to finish.
     */
    public final MobileGamingFragment fragment ;

    public final String gameCode ;

    public FragmentHangUpQuitRequest(MobileGamingFragment fragment, String url, String gameCode) {
        super(url);
        this.fragment = fragment ;
        this.gameCode = gameCode ;

        params.put("operate_type", 2);
        params.put("game_code", gameCode);

        // The toast appears only while the server reports the last hang-up as unread.
        successCallback = resp -> {
            Logger2.info("MobileFragment", "quitMobileHangUp success, getLastHangUpTime = " + resp.getLastHangUpTime() + ", resp.isLastRead = " + resp.isLastRead());
            if (!resp.isLastRead()) {
                // Divides by 60 and rounds up, so 90 gives 1.5 and then 2, while 0 gives 0 and
                // shows no toast.
                int time = (int) Math.ceil(resp.getLastHangUpTime() / 60f);
                if (time > 0) {
                    DensityUtil.showToast(CGApp.getContext().getString(R.string.gaming_hang_up_last_hang_up_time, time));
                }
            }
        };
        failureCallback = this::onQuitError ;
    }

    /**
     * Failure path: the code and message are only logged, and the dialog is the same for every
     * error.
     */
    public void onQuitError(final int code, final String msg) {
        QuitDialogView.QuitItem item = new QuitDialogView.QuitItem(R.string.gaming_hang_up_cancel_failed)
                .withSure(R.string.gaming_hang_up_cancel_failed_confirm, new FragmentExitClickListener(FragmentHangUpQuitRequest.this));
        item.urgent = true;
        item.show();
        Logger2.error("MobileFragment", "quitMobileHangUp failed, code = " + code + ", msg = " + msg);
    }
}
