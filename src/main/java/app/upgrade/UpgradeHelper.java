/*
 * Checks a server for a newer build, downloads its package into app storage and hands it to the
 * system installer. checkUpgrade queries the server asynchronously and passes the tagged response
 * to a callback. startDownload then stores that response and loads the saved download state from
 * the enhance_upgrade_cache preferences. After a content-length lookup, it either reports an
 * already finished file or starts the Downloader at a resume offset. The download callbacks write
 * progress back to those preferences and fan each event out to the registered UpgradeListeners,
 * all through one shared instance whose response, cacheInfo and downloader fields carry state
 * between calls.
 */
package app.upgrade;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.network.ContentLengthCache;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.core.common.thread.ThreadPool;
import app.EnhanceSdk;
import app.log.Logger2;
import app.api.ApiPaths;
import app.cloud.game.core.net.DefaultDownloader;
import app.cloud.game.core.net.DownloadListener;
import app.cloud.game.core.net.DownloadListenerDefaults;
import app.cloud.game.core.net.DownloadRequest;
import app.cloud.game.core.net.Downloader;
import app.util.PackageUtils;

import java.io.File;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import common.util.DensityUtil;

public class UpgradeHelper {
    public static final String TAG = "l";

    /**
     * Has no members; callers cast instance to UpgradeFacadeImpl to reach its methods.
     */
    public interface UpgradeFacade {
    }

    public interface UpgradeListener {

        void onProgress(long currentBytes, long totalBytes);

        void onError(int errorCode, String errorMessage);

        void onSuccess();

        void onDownloadResume();

        void onDownloadPause();

        void onUpgradeFound(UpgradeResponse response);

    }

    public interface UpgradeCallback {
        void onResult(UpgradeResponse response);
    }

    /**
     * Snapshot of the last saved download: URL, bytes on disk, file modification time and md5. An
     * empty md5 marks an unfinished file.
     */
    public static class CacheInfo {
        public String url;
        public long progress;
        public long lastModified;
        public String md5;

        /**
         * True only when all of these hold: the cache names the same non-empty URL, its byte count
         * equals size, its time equals lastModify, and the non-empty md5 equals the cached one
         * ignoring case. For example, cache (u, 1000, T, "AB") checked with (u, 1000, T, "ab")
         * gives true. An empty md5 argument, or the empty md5 saved on pause or error, gives
         * false.
         */
        public static boolean matches(CacheInfo cache, String url, long size, long lastModify, String md5) {
            return !TextUtils.isEmpty(cache.url)
                    && cache.url.equals(url)
                    && cache.progress == size
                    && cache.lastModified == lastModify
                    && !TextUtils.isEmpty(md5)
                    && md5.equalsIgnoreCase(cache.md5);
        }
    }

    public static class UpgradeFacadeImpl implements UpgradeFacade, DownloadListener {

        /**
         * Receives every download event. Because it is a HashSet, the order of notification is not
         * fixed, and a listener added twice is held once.
         */
        public final HashSet<UpgradeListener> listeners = new HashSet<>(2);
        /**
         * Filled from preferences by startDownload and read by prepareDownload.
         */
        public final CacheInfo cacheInfo = new CacheInfo();
        /**
         * Created lazily by startDownload and reused for every later download. pause and resume
         * skip it while it is null.
         */
        public Downloader downloader;

        /**
         * Set by startDownload. While it is null, the save steps in the callbacks are skipped and
         * isApkValid returns false.
         */
        public UpgradeResponse response;

        public UpgradeFacadeImpl() {
        }

        private boolean checkVersion(UpgradeResponse response) {
            return false;
        }

        /**
         * Enqueues the version request and returns at once. callback gets the response only on
         * success; checkError, which may be null, is called only on failure.
         */
        public void checkUpgrade(final Context context,
                                 final String channel,
                                 final boolean checkVersionOrNot,
                                 final UpgradeCallback callback,
                                 SimpleHttp.FailListener checkError
        ) {
            // Local version code to compare with the server's. For example, local 120 and server
            // 121 sets hasUpgrade and isNewVersion, while server 120 leaves both false.
            final int version = CGApp.Companion.getAppInfo().getVersionCode();
            final SimpleHttp.Request<UpgradeResponse> request = new SimpleHttp.Request<UpgradeResponse>(
                    ApiPaths.ApiConfig.baseUrl + "/api/v2/micro_versions/@current"
            ) {

                {
                    params.put("app_channel", "vendor.ncg_cloudgame_mj22354_gdt_cpc_dev");
                    params.put("ncg_channel", "wjdlglr_minimkt");
                    params.put("game_code", "wjdlglr_minimkt");
                    params.put("package_name", EnhanceSdk.getContext().getPackageName());
                    params.put("version_code", version);

                    successListener = response -> {
                        // Reset first, so only the version comparison below can set the flag,
                        // whatever the server sent.
                        response.hasUpgrade = false;
                        response.isNewVersion = response.version > version;
                        if (checkVersionOrNot) {
                            UpgradeFacadeImpl.this.checkVersion(response);
                        }
                        // An empty tip from the server is replaced by the default upgrade text.
                        response.tips = TextUtils.isEmpty(response.tips)
                                ? EnhanceSdk.getContext().getString(R.string.enhance_upgrade_need) : response.tips;
                        if (response.version > version) {
                            response.hasUpgrade = true;
                        } else {
                            // With no newer version, any package left from an earlier download is
                            // deleted; a failed delete is not reported.
                            File apkFile = UpgradeFacadeImpl.this.getApkFile();
                            if (apkFile.exists()) {
                                // ignore result
                                apkFile.delete();
                            }
                        }
                        callback.onResult(response);
                    };

                    failListener = (code, msg) -> {
                        // The toast appears only when checkVersionOrNot is false, while checkError
                        // is called either way when present.
                        if (!checkVersionOrNot) {
                            DensityUtil.showToast("网络连接错误[" + code + "]");
                        }
                        if (checkError != null) {
                            checkError.onFail(code, msg);
                        }
                    };
                }
            };

            SimpleHttp.dispatcher.enqueue(request);
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            for (UpgradeListener listener : this.listeners) {
                listener.onProgress(currentBytes, totalBytes);
            }
        }

        @Override
        public void onError(int errorCode, long currentBytes) {
            // Saves the bytes reached and the file's current time so a later startDownload can
            // resume from here. The md5 is saved empty so CacheInfo.matches treats the file as
            // unfinished. Nothing is saved before startDownload has set response.
            if (this.response != null) {
                SharedPreferences preferences = EnhanceSdk.getContext().getSharedPreferences(
                        "enhance_upgrade_cache",
                        Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editor = preferences.edit();
                String url = this.response.downloadUrl;
                long progress = currentBytes;
                long lastModified = this.getApkFile().lastModified();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", "");
                editor.apply();
            }

            String errStr;
            // Codes 1 to 6 map to user-facing messages. Any other code throws after the state
            // above is saved and before any listener hears of it.
            switch (errorCode) {
                case 1: {
                    errStr = getErrorText(R.string.enhance_upgrade_err_user_cancel);
                    break;
                }
                case 2: {
                    errStr = getErrorText(R.string.enhance_upgrade_err_net_error);
                    break;
                }
                case 3: {
                    errStr = getErrorText(R.string.enhance_upgrade_err_no_space);
                    break;
                }
                case 4: {
                    errStr = getErrorText(R.string.enhance_upgrade_err_check_error);
                    break;
                }
                case 5: {
                    errStr = getErrorText(R.string.enhance_upgrade_err_unknow_error);
                    break;
                }
                case 6: {
                    errStr = getErrorText(R.string.enhance_upgrade_connection_timeout);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("unknown error code");
                }
            }
            for (UpgradeListener listener : this.listeners) {
                listener.onError(errorCode, errStr);
            }
        }

        /**
         * Saves the same resume state as onError, then tells the listeners the download paused.
         */
        @Override
        public void onPaused(long currentBytes) {
            if (this.response != null) {
                SharedPreferences preferences = EnhanceSdk.getContext().getSharedPreferences(
                        "enhance_upgrade_cache",
                        Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editor = preferences.edit();
                String url = this.response.downloadUrl;
                long progress = currentBytes;
                long lastModified = this.getApkFile().lastModified();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", "");
                editor.apply();
            }
            for (UpgradeListener listener : this.listeners) {
                listener.onDownloadPause();
            }
        }

        @Override
        public void onDownloadComplete(File apk) {
            // Records the finished file's real length and time together with the server md5. This
            // is the only save that lets CacheInfo.matches succeed on the next startDownload.
            if (this.response != null) {
                SharedPreferences preferences = EnhanceSdk.getContext().getSharedPreferences(
                        "enhance_upgrade_cache",
                        Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editor = preferences.edit();
                String url = this.response.downloadUrl;
                long progress = apk.length();
                long lastModified = apk.lastModified();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", this.response.md5);
                editor.apply();
            }
            for (UpgradeListener listener : this.listeners) {
                listener.onSuccess();
            }
        }

        /**
         * Sets response, which the download callbacks need before they can save state. With
         * removeExistedApk true, both the finished-file check and resuming are skipped, so the
         * download starts at byte zero.
         */
        public void startDownload(UpgradeResponse response, boolean removeExistedApk) {
            this.response = response;
            final File apkFile = getApkFile();

            SharedPreferences preferences = EnhanceSdk.getContext().getSharedPreferences(
                    "enhance_upgrade_cache",
                    Context.MODE_PRIVATE
            );
            // Missing keys default to an empty URL and md5 and to zero numbers; an empty cached
            // URL always fails CacheInfo.matches.
            this.cacheInfo.url = preferences.getString("url", "");
            this.cacheInfo.progress = preferences.getLong("progress", 0L);
            this.cacheInfo.lastModified = preferences.getLong("last", 0L);
            this.cacheInfo.md5 = preferences.getString("md5", "");

            if (downloader == null) {
                downloader = new DefaultDownloader();
            }
            String downloadUrl = response.downloadUrl;
            Function0<Unit> prepareEnvAndDownload = () -> prepareDownload(removeExistedApk, response, apkFile);
            // The content-length lookup runs on ThreadPool; prepareDownload then runs on the main
            // thread, where the listeners (screens) hear it.
            ThreadPool.execute(() -> ContentLengthCache.fetchContentLength(downloadUrl), prepareEnvAndDownload::invoke);
        }

        /**
         * Returns Unit so it can serve as the Function0 that runs after the content-length lookup.
         */
        public Unit prepareDownload(boolean removeExistedApk, UpgradeResponse response, File apkFile) {

            // binary content has not changed, no need to download
            if (!removeExistedApk) {
                String downloadUrl = response.downloadUrl;
                // The expected size is the length stored under the URL in the content_length_file
                // preferences, or 0 if absent. For example, a finished 52,000,000-byte file with
                // unchanged time and md5, against a stored length of 52,000,000, is reported as
                // found and succeeded without downloading.
                if (CacheInfo.matches(this.cacheInfo,
                    downloadUrl,
                    CGApp.getContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE)
                            .getLong(downloadUrl, 0L),
                    apkFile.lastModified(),
                    response.md5)
                ) {
                    for (UpgradeListener listener : this.listeners) {
                        listener.onUpgradeFound(response);
                    }
                    for (UpgradeListener listener : this.listeners) {
                        listener.onSuccess();
                    }
                    return Unit.INSTANCE;
                }
            }

            // file is not modified, resume from break point
            long resume = 0;
            // Resumes only when the saved URL is this one and the file on disk still has the saved
            // modification time. For example, a download paused at 4096 bytes with the file
            // untouched resumes at 4096, while any later change to the file gives 0.
            if (!removeExistedApk
                && this.cacheInfo.url.equals(response.downloadUrl)
                && apkFile.exists()
                && apkFile.isFile()
                && this.cacheInfo.lastModified == apkFile.lastModified()
            ) {
                resume = this.cacheInfo.progress;
            }
            // This file name must match the one getApkFile builds, since installApk and isApkValid
            // look for the package there.
            DownloadRequest downloadRequest = new DownloadRequest(
                    response.downloadUrl,
                    getUpgradeDir(),
                    "NCGUpgrade.apk",
                    resume
            );
            downloadRequest.md5 = response.md5;
            // This object is passed as the download listener, so progress, pause, error and
            // completion come back through the methods above.
            this.downloader.prepare(downloadRequest);
            this.downloader.start(this);
            // Listeners hear onUpgradeFound after the download has started; in the finished-file
            // path it comes just before onSuccess.
            for (UpgradeListener listener : this.listeners) {
                listener.onUpgradeFound(response);
            }
            return Unit.INSTANCE;
        }

        /**
         * Listeners are told of the pause even when no downloader exists yet.
         */
        public void pause() {
            if (this.downloader != null) {
                downloader.pause();
            }

            for (UpgradeListener listener : this.listeners) {
                listener.onDownloadPause();
            }
        }

        /**
         * Like pause, notifies the listeners whether or not a downloader exists.
         */
        public void resume() {
            if (this.downloader != null) {
                downloader.resume();
            }

            for (UpgradeListener listener : this.listeners) {
                listener.onDownloadResume();
            }
        }

        /**
         * Does nothing when no package has been downloaded.
         */
        public void installApk(Context context) {

            File path = getApkFile();
            if (!path.exists()) {
                return;
            }

            Intent intent;
            Logger2.debug(TAG, "current version : " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri;
                try {
                    String packageName = context.getPackageName();
                    Logger2.debug(TAG, "current packageName : " + packageName);
                    uri = FileProvider.getUriForFile(
                            context,
                            PackageUtils.getPackageName(),
                            path
                    );
                } catch (IllegalArgumentException e) {
                    // getUriForFile throws this when the file lies outside the provider's
                    // configured paths. An empty VmPolicy turns off the file-URI exposure check so
                    // the plain file Uri can be sent instead.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    uri = Uri.fromFile(path);
                } catch (Throwable e) {
                    // Any other failure gives up on installing and opens the response's download
                    // URL, or the fallback address when there is none.
                    Logger2.error(e);
                    openDownloadUrl(context, response != null && !TextUtils.isEmpty(response.downloadUrl)
                            ? this.response.downloadUrl
                            : ApiPaths.ApiConfig.fallbackDownload);
                    return;
                }
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lets the installer read the content Uri. A failure to start the installer is
                    // swallowed, so the user sees nothing.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } catch (Exception e) {
                    // ignored
                }
            } else {
                // Before N, the plain file path is passed directly.
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path.getPath()),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        public final String getErrorText(int errorTextId) {
            return EnhanceSdk.getContext().getString(errorTextId);
        }

        /**
         * Tries to open url in a viewer, then copies it to the clipboard and shows a toast whether
         * or not an activity started. NEW_TASK allows starting from a non-activity context.
         */
        public void openDownloadUrl(Context context, String url) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // do nothing
            }

            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE
            );
            final ClipData clipData = ClipData.newPlainText("", url);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
            }
            DensityUtil.showToast("copied download url");
        }

        @Override
        public boolean verify(String md5, long fileSize) {
            return DownloadListenerDefaults.verify(this, md5, fileSize);
        }

        /**
         * Parses the archive at getApkFile's path rather than the argument. It is valid only when
         * the archive parses, response is set, and the response's non-empty package name equals
         * the archive's.
         */
        @Override
        public boolean isApkValid(File apkFile) {
            PackageInfo packageInfo = null;
            String mApkPath = this.getApkFile().getAbsolutePath();
            if (!TextUtils.isEmpty(mApkPath)) {
                File file = new File(mApkPath);
                if (file.exists() && file.isFile()) {
                    try {
                        packageInfo = CGApp.getContext().getPackageManager()
                                .getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    } catch (Exception e) {
                        Logger2.errorWithTag("AppUtils", e);
                    }
                }
            }
            if (packageInfo == null) {
                return false;
            } else {
                Logger2.info(TAG, "package name: " + packageInfo.packageName);
            }
            return this.response != null
                    && ExtFunctionsKt.isNonEmptyAndEqual(response.packageName, packageInfo.packageName);
        }

        /**
         * The package always lives at NCGUpgrade.apk inside the enhance_upgrade folder of the
         * app's private files directory.
         */
        public final File getApkFile() {
            return new File(getUpgradeDir(), "NCGUpgrade.apk");
        }

        public final String getUpgradeDir() {
            return EnhanceSdk.getContext().getFilesDir().getPath() + File.separator + "enhance_upgrade";
        }

    }

    /**
     * The one shared facade; it is always an UpgradeFacadeImpl, which the casts in callers rely
     * on.
     */
    public static final UpgradeFacade instance = new UpgradeFacadeImpl();
}
