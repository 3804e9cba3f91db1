/*
 * Handles taps on the upgrade button. The first three taps try to install the downloaded package.
 * From the fourth tap on, it opens the server's download URL instead, when the activity holds a
 * response with a non-empty URL.
 */
package app.upgrade;

import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.enhance.upgrade.UpgradeActivity;

public class UpgradeClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    /**
     * Counts every tap since construction and is never reset, so each tap past the third takes the
     * URL path.
     */
    public int clickCount;

    public UpgradeClickListener(UpgradeActivity activity) {
        this.activity = activity;
        clickCount = 0;
    }

    @Override
    public void onClick(View view) {
        clickCount++;
        // after more than three clicks, open the download url instead of installing
        if (clickCount > 3
                && activity.upgradeResponse != null
                && !TextUtils.isEmpty(activity.upgradeResponse.downloadUrl)) {
            ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).openDownloadUrl(
                    activity, activity.upgradeResponse.downloadUrl
            );
        } else {
            ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).installApk(activity);
        }
    }
}
