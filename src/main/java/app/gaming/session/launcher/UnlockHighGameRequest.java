package app.gaming.session.launcher;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.EnhanceSdk;
import app.mini.MiniAccountManager;
import app.api.ApiPaths;
import app.core.ServiceLocator;
import com.netease.android.cloudgame.gaming.net.HighGamePowerResponse;
import app.ui.dialog.DialogFactory;
import app.util.BackgroundTask;

/**
 * Checks whether the account can start a high-tier game and settles the launch task from the
 * answer. A sufficient response resolves the task with null. An insufficient one shows a confirm
 * dialog with the unlock price, and its confirm button opens the pay page. A failed request goes
 * to the launcher's failure path with its code and message.
 */
public class UnlockHighGameRequest extends SimpleHttp.Request<HighGamePowerResponse> {

    public final Activity activity;

    public final BackgroundTask callback;

    public final GameLauncher.DefaultLauncher launcher;

    public UnlockHighGameRequest(GameLauncher.DefaultLauncher launcher,
            String url,
            Activity activity,
            BackgroundTask callback) {
        super(url);
        this.launcher = launcher;
        this.activity = activity;
        this.callback = callback;

        final Activity act = this.activity;
        final BackgroundTask cb = this.callback;

        // When isActivityInvalid returns true, the task is neither resolved nor rejected.
        onSuccess = (response) -> {
            if (GameLauncher.DefaultLauncher.isActivityInvalid(launcher, act)) {
                return;
            }
            // The task is left pending in this branch as well; only the dialog and a
            // "no_highgame_power" report follow.
            if (response.isInsufficient()) {
                // getLoginType is given AccountKey.UNLOCK_CLOUD_PC_HIGH_YUAN with a default of 0,
                // and the result fills the tip text's placeholder.
                int price = ServiceLocator.getService(MiniAccountManager.class).getLoginType(
                    AccountKey.UNLOCK_CLOUD_PC_HIGH_YUAN, 0);
                // The cancel button is given null, so it runs no action of its own.
                DialogFactory.instance
                    .createConfirmDialog(act,
                        CGApp.getApp().getString(R.string.gaming_pc_high_game_unable_tip,
                            price),
                        CGApp.getApp()
                            .getString(R.string.gaming_pc_high_game_unlock_immediate),
                        CGApp.getApp().getString(R.string.gaming_quit_cancel),
                        (v) -> {
                            openPayPage(act, v);
                        }, null)
                    .show();
                ((ReporterImpl) EnhanceSdk.getReporter())
                    .reportUserActionWithParams("no_highgame_power",
                        null);
            } else {
                cb.resolve(null);
            }
        };

        onFail = (code, msg) -> {
            GameLauncher.DefaultLauncher.failWithCode(launcher, code, msg);
        };
    }

    /**
     * Opens the coin tab of the web pay page in a full-screen web view and reports
     * "goget_highgame_power". The two %s placeholders are filled with "pc" as paytype and
     * "free_pc" as from. webUrl is joined on before formatting, so it becomes part of the format
     * string.
     */
    public static void openPayPage(Activity activity, View v) {
        final String sBuilder = ApiPaths.server.webUrl + "#/pay?paytype=%s&close=ncg&from=%s" + "&tab=coins";
        final String url = String.format(sBuilder , "pc", "free_pc");
        ARouter.getInstance()
            .build("/libgaming/WebViewFullScreenActivity")
            .withString("Url", url)
            .navigation(activity);
        ((ReporterImpl) EnhanceSdk.getReporter())
            .reportUserActionWithParams("goget_highgame_power",
                null);
    }
}
