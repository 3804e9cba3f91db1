/*
 * Turns upgrade download events into the WorkService notification. Progress updates the bar, an
 * error shows a retry notice, success shows an install notice, and a found upgrade refreshes it.
 * Pause and resume change nothing.
 */
package app.upgrade;

import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.enhance.upgrade.WorkService;

import app.log.Logger2;

import androidx.core.app.NotificationCompat;

public class UpgradeNotifier implements UpgradeHelper.UpgradeListener {

    public final WorkService service;

    public UpgradeNotifier(WorkService service) {
        this.service = service;
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        WorkService service = this.service;
        NotificationCompat.Builder builder = service.notificationBuilder;
        // Nothing is shown until the service has a notification builder.
        if (builder != null) {
            builder.setContentText(service.getString(R.string.common_upgrade_downloading));
            // Whole-number percent done; for example, 512 of 2048 bytes gives 25. Multiplying
            // first keeps integer division from dropping the result to zero.
            service.notificationBuilder.setProgress(100, (int) (currentBytes * 100L / totalBytes), false);
            service.showNotification();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Logger2.infoArgs("action_upgrade", "onDownloadError", errorCode, errorMessage);
        WorkService.showRetryNotification(service, errorMessage);
    }

    @Override
    public void onSuccess() {
        Logger2.info("action_upgrade", "onDownloadSuccess");
        WorkService.showInstallNotification(service);
    }

    @Override
    public void onDownloadResume() {}

    @Override
    public void onDownloadPause() {}

    @Override
    public void onUpgradeFound(UpgradeResponse response) {
        WorkService.refreshNotification(service);
    }

}
