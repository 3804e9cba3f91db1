/*
 * Decides whether a newer app version named by the remote AppConfig must be fetched, downloads its
 * APK into the external cache, and routes the outcome to the game presenter. setAppConfig must run
 * first; without a config that has version info, the start methods return at once and
 * isNeedForceUpgrade returns false. Both start methods run the version check on the disk IO
 * executor and store the path, downloader and listener in shared fields. They then either start
 * the download or act at once on a file that is already complete. DownloadListener feeds progress
 * to the forced-upgrade dialog and posts SuccessRunnable to the main thread on success.
 */
package com.telderex.micro.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.download.Downloader;
import com.telderex.micro.download.DownloaderManager;
import com.telderex.micro.launch.AppConfig;
import com.telderex.micro.launch.GamePresenterImpl;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;

import java.io.File;

public class VersionUpgradeManager {
	private static final String TAG = "VersionUpgrade";
	private static final String DOWNLOAD_ID = "upgrade";

	/**
	 * Has no methods; DownloadListener and SuccessRunnable cast any non-null instance to
	 * GamePresenterImpl.UpgradeCallbackImpl.
	 */
	public interface UpgradeCallback {
	}

	private Context appContext;

	private DownloaderManager mDownloaderManager;
	private Downloader mDownloader;
	private String mApkPath;
	private AppConfig mAppConfig;

	private DownloadListener mListener;
	
	public VersionUpgradeManager(Context context) {
		// Only the application context is kept, so the manager does not hold on to an Activity
		// passed in.
		appContext = context.getApplicationContext();
		mDownloaderManager = DownloaderManager.getInstance();
	}

	public void setAppConfig(AppConfig appConfig) {
		mAppConfig = appConfig;
	}

	private String getDownloadDir() {
		// Serves both as the directory given to createDownloader and as the prefix of mApkPath,
		// with the same file name in each.
		return appContext.getExternalCacheDir() + File.separator + "upgrade";
	}

	public void startUpgrade(final UpgradeCallback callback) {
		LogUtil.d(TAG, "startUpgrade");
		if (mAppConfig == null || mAppConfig.getVersion() == null) {
			return;
		}
		AppExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				// Version info is read again and re-checked on the worker thread, rather than
				// relying on the check made before scheduling.
				AppConfig.VersionInfo versionInfo = mAppConfig.getVersion();
				if (versionInfo == null || versionInfo.getVersionCode() <= 0)
					return;

				// Example: config version 120 and installed 118 give VER_120.apk and a download;
				// installed 120 or higher only logs. If the installed code could not be read (-1),
				// neither branch runs.
				int pm = getPMVersionCode(appContext);
				if (pm > 0 && versionInfo.getVersionCode() > pm) {
					String apkFileName = "VER_" + versionInfo.getVersionCode() + ".apk";
					mApkPath = getDownloadDir() + File.separator + apkFileName;
					mDownloader = mDownloaderManager.createDownloader(versionInfo.getDownloadUrl(),
							getDownloadDir(), apkFileName, DOWNLOAD_ID, versionInfo.getChecksum());
					mListener = new DownloadListener(callback, mApkPath);
					mDownloader.setListener(mListener);

					// A completed file skips downloading: onSuccess is called here on the disk
					// thread with size -1, which it ignores, and it posts SuccessRunnable to the
					// main thread.
					if (mDownloader.isCompleted()) {
						mListener.onSuccess(-1);
					} else {
						mDownloader.start();
					}
				} else if (pm > 0 && versionInfo.getVersionCode() <= pm) {
					AppExecutors.mainThread().execute(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								LogUtil.d("GamePresenter", "UpgradeCallback:onVersionLatest");
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same check as startUpgrade, but a completed file goes straight to InstallActivity instead of
	 * through the dialogs, and a download already in progress is not started again.
	 */
	public void forceStartUpgrade(final Activity activity, final UpgradeCallback callback) {
		LogUtil.d(TAG, "startUpgrade");
		if (mAppConfig == null || mAppConfig.getVersion() == null) {
			return;
		}
		AppExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				AppConfig.VersionInfo versionInfo = mAppConfig.getVersion();
				if (versionInfo == null || versionInfo.getVersionCode() <= 0)
					return;

				int pm = getPMVersionCode(appContext);
				if (pm > 0 && versionInfo.getVersionCode() > pm) {
					String apkFileName = "VER_" + versionInfo.getVersionCode() + ".apk";
					mApkPath = getDownloadDir() + File.separator + apkFileName;
					mDownloader = mDownloaderManager.createDownloader(versionInfo.getDownloadUrl(),
							getDownloadDir(), apkFileName, DOWNLOAD_ID, versionInfo.getChecksum());
					mListener = new DownloadListener(callback, mApkPath);
					mDownloader.setListener(mListener);

					if (mDownloader.isCompleted()) {
						toUpgradeAPK(activity, mApkPath);
					} else if (!mDownloader.isDownloading()) {
						mDownloader.start();
					}
				} else if (pm > 0 && versionInfo.getVersionCode() <= pm) {
					AppExecutors.mainThread().execute(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								LogUtil.d("GamePresenter", "UpgradeCallback:onVersionLatest");
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Returns -1 when the package lookup fails; every caller requires a positive value before
	 * comparing.
	 */
	private static int getPMVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Posted to the main thread, so it can be called from the disk thread; activity must be
	 * non-null. The path is passed as the apkPath extra.
	 */
	public static void toUpgradeAPK(final Activity activity, final String apkPath) {
		AppExecutors.mainThread().execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "toUpgradeAPK: " + apkPath);
				Intent intent = new Intent(activity, InstallActivity.class);
				intent.putExtra("apkPath", apkPath);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * True only when the configured code is positive, flagged force and higher than the installed
	 * one. It runs synchronously and queries the package manager on every call, including each
	 * onProgress.
	 */
	public boolean isNeedForceUpgrade() {
		if (mAppConfig == null || mAppConfig.getVersion() == null) {
			return false;
		}
		AppConfig.VersionInfo versionInfo = mAppConfig.getVersion();
		if (versionInfo == null || versionInfo.getVersionCode() <= 0 || !versionInfo.isForce())
			return false;

		int pm = getPMVersionCode(appContext);
		if (pm > 0 && versionInfo.getVersionCode() > pm) {
			return true;
		}
		return false;
	}

	/**
	 * Inner class; SuccessRunnable reads its public callback and apkPath after a success.
	 */
	public class DownloadListener implements Downloader.DownloadCallback {
		
		public UpgradeCallback callback;
		public String apkPath;

		public DownloadListener(UpgradeCallback callback, String path) {
			this.callback = callback;
			this.apkPath = path;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(int percent, long speed) {
			LogUtil.d(TAG, "progress: " + percent);
			if (callback != null) {
				GamePresenterImpl.UpgradeCallbackImpl upgradeCallback = (GamePresenterImpl.UpgradeCallbackImpl) callback;
				LogUtil.d("GamePresenter", "UpgradeCallback:onProgress=" + percent);
				GamePresenterImpl presenter = upgradeCallback.outer;
				// Progress reaches the UI only for a forced upgrade with a live activity and an
				// existing dialog. The bar then shows, the message hides and the button is
				// relabelled.
				if (ActivityUtils.isActivityAvailable((Activity) presenter.context)) {
					LogUtil.d("GamePresenter", "UpgradeCallback:onVersionReady");
					if (presenter.upgradeManager.isNeedForceUpgrade()) {
						ForceUpgradeDialog dialog = presenter.forceUpgradeDialog;
						if (dialog != null) {
							dialog.progress.setVisibility(View.VISIBLE);
							dialog.progress.setProgress(percent);
							dialog.messageView.setVisibility(View.GONE);
							dialog.firstButton.setText(R.string.dialog_btn_forceupgrade);
						}
					}
				}
			}
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onSuccess(long size) {
			LogUtil.d(TAG, "DownloaderListener.onSuccess");
			// Posting keeps the dialog work on the main thread, whichever thread reports success.
			AppExecutors.mainThread().execute(new SuccessRunnable(this));
		}

		@Override
		public void onFailed(int code, String msg) {
		}

		@Override
		public void onDownloadInfo(int downloadCount, long downloadSize) {
		}
	}
}
