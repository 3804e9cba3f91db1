/*
 * Runs as a started service that shows and updates the upgrade notification while an update
 * downloads. UpgradeActivity calls startUpgrade with ACTION_UPGRADE; onStartCommand then stores
 * the response, registers an UpgradeNotifier on the shared UpgradeHelper facade, creates the
 * notification channel and builder, and posts the first notification. The static helpers change
 * the shared builder to a tap-to-install or tap-to-retry notification. Those taps come back
 * through PendingIntents as the install and download actions. notificationBuilder and
 * upgradeResponse stay null until an ACTION_UPGRADE intent with a valid response arrives, and the
 * methods that use them check for this.
 */
package com.netease.android.cloudgame.enhance.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.netease.android.cloudgame.enhance.R;

import app.EnhanceSdk;
import app.upgrade.UpgradeHelper;
import app.upgrade.UpgradeNotifier;
import app.log.Logger2;

import java.io.Serializable;

import androidx.core.app.NotificationCompat;

public class WorkService extends Service {

    /**
     * Used both as the intent action and as the extra key for the response.
     */
    private static final String ACTION_UPGRADE = "action_upgrade";

    private static final String ACTION_UPGRADE_INSTALL = "action_upgrade_install";

    private static final String ACTION_UPGRADE_DOWNLOAD = "action_upgrade_download";

    private static final String CHANNEL_ID = "upgrade";

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public UpgradeHelper.UpgradeListener downloadListener;
    public UpgradeResponse upgradeResponse;

    /**
     * startService can throw at runtime, for example when the app may not start a service from the
     * background; the error is logged rather than passed to the caller.
     */
    public static void startUpgrade(Context context, UpgradeResponse response) {
        try {
            final Intent intent = new Intent(context, WorkService.class);
            intent.setAction(ACTION_UPGRADE);
            intent.putExtra(ACTION_UPGRADE, response);
            context.startService(intent);
        } catch (RuntimeException e) {
            Logger2.error(ACTION_UPGRADE, e);
        }
    }

    /**
     * Does nothing until onStartCommand has built the builder. The fixed id 100 makes each call
     * replace the same notification.
     */
    public final void showNotification() {
        if (notificationManager == null || notificationBuilder == null) {
            return;
        }
        notificationManager.notify(100, notificationBuilder.build());
    }

    /**
     * Static wrapper that reposts the builder's current state, such as after a progress change.
     */
    public static void refreshNotification(WorkService service) {
        service.showNotification();
    }

    /**
     * Starts the install at once, then leaves a dismissable notification showing full progress
     * that sends ACTION_UPGRADE_INSTALL back to this service when tapped.
     */
    public static void showInstallNotification(WorkService service) {
        ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).installApk(service);
        Intent intent = new Intent(service, WorkService.class);
        intent.setAction(ACTION_UPGRADE_INSTALL);
        // The install and retry intents share request code 10, and FLAG_CANCEL_CURRENT makes each
        // new one replace the previous pending intent.
        PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (service.notificationBuilder != null) {
            service.notificationBuilder.setOngoing(false);
            service.notificationBuilder.setContentIntent(pendingIntent);
            service.notificationBuilder.setContentText(service.getString(R.string.common_upgrade_click_install));
            service.notificationBuilder.setProgress(100, 100, false);
            service.showNotification();
        }
    }

    /**
     * Turns the notification into a dismissable tap-to-retry item, with desc as subtext; tapping
     * sends ACTION_UPGRADE_DOWNLOAD.
     */
    public static void showRetryNotification(WorkService service, String desc) {
        Intent intent = new Intent(service, WorkService.class);
        intent.setAction(ACTION_UPGRADE_DOWNLOAD);
        PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (service.notificationBuilder != null) {
            service.notificationBuilder.setOngoing(false);
            service.notificationBuilder.setContentIntent(pendingIntent);
            service.notificationBuilder.setContentText(service.getString(R.string.common_upgrade_click_retry_download));
            service.notificationBuilder.setSubText(desc);
            service.showNotification();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Sets the SDK application before any command is handled, because the service can be
        // recreated apart from the activity.
        EnhanceSdk.setApplication(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info("action_upgrade", "onStartCommand");
        // A START_STICKY restart delivers a null intent, which is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_UPGRADE.equals(action)) {
                // One notifier is kept per service instance and removed in onDestroy.
                if (downloadListener == null) {
                    downloadListener = new UpgradeNotifier(this);
                }
                ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).listeners.add(downloadListener);
                Serializable data = intent.getSerializableExtra(ACTION_UPGRADE);
                // The listener is already registered, but without a response no notification is
                // built.
                if (!(data instanceof UpgradeResponse)) {
                    return Service.START_STICKY;
                }

                upgradeResponse = (UpgradeResponse) data;
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist from API 26; on those versions a notification needs
                // its channel to be shown.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    String channelName = getResources().getString(R.string.enhance_notify_downloading);
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH); //设置通知的重要程度
                    channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
                    channel.enableLights(true);//设置可以闪光
                    channel.enableVibration(false);//关闭震动
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//设置锁屏时可见
                    channel.setLightColor(Color.BLUE);//设置指示灯颜色
                    notificationManager.createNotificationChannel(channel);
                }
                // The initial notification is ongoing with 0 of 100 progress, so the user cannot
                // swipe it away while the download runs.
                notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
                notificationBuilder.setContentText(getString(R.string.common_upgrade_downloading));
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setSmallIcon(R.drawable.mini_ic_launcher);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                showNotification();
            } else if (ACTION_UPGRADE_INSTALL.equals(action)) {
                ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).installApk(this);
            } else if (ACTION_UPGRADE_DOWNLOAD.equals(action)) {
                // Retry needs a response stored by an earlier ACTION_UPGRADE in this service
                // instance; otherwise the tap does nothing.
                if (upgradeResponse != null) {
                    ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).startDownload(upgradeResponse,
                            false);
                }
            }
        }
        // Asks the system to recreate the service if it is killed, which is why null intents are
        // handled above.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the notifier keeps the helper from calling into the destroyed service.
        if (downloadListener != null) {
            ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).listeners.remove(downloadListener);
            downloadListener = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
