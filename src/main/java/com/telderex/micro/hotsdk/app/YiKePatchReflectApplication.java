/*
 * Loads key/value settings from an asset XML into the shared MicroConfigHolder.config map and
 * installs Tinker. When a patch is loaded, it also installs the patch's native libraries, sets up
 * .so hooks, repoints code and resource paths by reflection and builds the real Application named
 * in manifest meta-data. onCreate then swaps the framework's references from this object to that
 * delegate, runs the delegate's onCreate, initializes MicroManager from the config and registers
 * patchListener. The overridden Context and Application calls reach the delegate only after a swap
 * step fails, the sole place this class sets delegateEnabled. attachBaseContext fills the config
 * and creates the delegate, so it must run first.
 */
package com.telderex.micro.hotsdk.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.multidex.MultiDex;

import com.bytedance.android.bytehook.ByteHook;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareReflectUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tencent.tinker.lib.util.TinkerLog;
import com.telderex.entity.eventbus.PatchResult;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.hotsdk.hook.NativeHook;
import com.telderex.micro.hotsdk.reporter.YiKeLoadReporter;
import com.telderex.micro.hotsdk.reporter.YiKePatchListener;
import com.telderex.micro.hotsdk.reporter.YiKePatchReporter;
import com.telderex.micro.hotsdk.service.YiKeResultService;
import com.telderex.micro.config.MicroConfigHolder;
import com.telderex.micro.patch.PatchReportHolder;
import com.telderex.micro.hotupdate.MicroHotUpdateHolder;
import com.telderex.micro.patch.TinkerReportHolder;
import com.telderex.sdk.EventTrack;
import com.telderex.statistics.EventBuilder;

import eventbus.DownEventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class YiKePatchReflectApplication extends TinkerApplication {
    /**
     * Receives result codes once onCreate stores it in PatchReportHolder.listener. Code 2 calls
     * onTryLoad, 500 announces success and 501 announces failure. Every other code is only tracked
     * and remembered, so a later 501 can be reported with a message naming the step that came
     * before it.
     */
    public final PatchReportHolder.PatchReportListener patchListener =
            new PatchReportHolder.PatchReportListener() {
                // The code reported before a 501, which names the step that failed.
                private int lastResult;

                // Called once per result code; lastResult is the only state and belongs to this
                // listener instance.
                @Override
                public void onPatchResult(int result) {
                    // Every code, including 2, 500 and 501, is tracked under the same event name
                    // before the switch picks its action.
                    EventTrack.event("tinker_flow", EventBuilder.createDownloadFail(result, ""));
                    // A 501 is never stored, so lastResult keeps the code that came before the
                    // failure: 101 followed by 501 reports "applied upgrade fail". If 501 is the
                    // first code seen, lastResult is still 0 and the message stays empty.
                    if (result != 501) {
                        lastResult = result;
                    }
                    switch (result) {
                        case 2:
                            MicroHotUpdateHolder.getInstance().onTryLoad();
                            break;
                        case 500:
                            // Success is announced in this order: a bus event, a tracked event,
                            // then the hot-update holder callback.
                            DownEventBus.getDefault().post(new PatchResult(true));
                            EventTrack.event("convert_ready");
                            MicroHotUpdateHolder.getInstance().onLoadReady();
                            break;
                        case 501:
                            // Stays empty when lastResult matches none of the cases below.
                            String msg = "";
                            // report message for the Tinker result code of the failing step
                            switch (lastResult) {
                                case 100:
                                    msg = "applied upgrade";
                                    break;
                                case 101:
                                    msg = "applied upgrade fail";
                                    break;
                                case 2:
                                    msg = "try load patch";
                                    break;
                                case 3:
                                    msg = "try load patch success";
                                    break;
                                case 4:
                                    msg = "applied start";
                                    break;
                                case 5:
                                    msg = "applied";
                                    break;
                                case 6:
                                    msg = "loaded";
                                    break;
                                case 7:
                                    msg = "crash fast protect";
                                    break;
                                case 8:
                                    msg = "use xposed dalvik";
                                    break;
                                case 9:
                                    msg = "use xposed art";
                                    break;
                                case 10:
                                    msg = "apply with retry";
                                    break;
                                case 500:
                                    msg = "patch success";
                                    break;
                                case 501:
                                    msg = "patch fail";
                                    break;
                                case 70:
                                    msg = "try apply upgrade";
                                    break;
                                case 71:
                                    msg = "try apply disable";
                                    break;
                                case 72:
                                    msg = "try apply running";
                                    break;
                                case 73:
                                    msg = "try apply inservice";
                                    break;
                                case 74:
                                    msg = "try apply not exist";
                                    break;
                                case 75:
                                    msg = "try apply googleplay";
                                    break;
                                case 76:
                                    msg = "try apply rom space";
                                    break;
                                case 77:
                                    msg = "try apply already apply";
                                    break;
                                case 78:
                                    msg = "try apply memory limit";
                                    break;
                                case 79:
                                    msg = "try apply crash limit";
                                    break;
                                case 80:
                                    msg = "try apply condition not satisfied";
                                    break;
                                case 81:
                                    msg = "try apply jit";
                                    break;
                                case 400:
                                    msg = "loaded succ cost 500 less";
                                    break;
                                case 401:
                                    msg = "loaded succ cost 1000 less";
                                    break;
                                case 402:
                                    msg = "loaded succ cost 3000 less";
                                    break;
                                case 403:
                                    msg = "loaded succ cost 5000 less";
                                    break;
                                case 404:
                                    msg = "loaded succ cost other";
                                    break;
                                case 450:
                                    msg = "loaded interpret get instruction set error";
                                    break;
                                case 451:
                                    msg = "loaded interpret interpret command error";
                                    break;
                                case 452:
                                    msg = "loaded interpret type interpret ok";
                                    break;
                                case 120:
                                    msg = "applied exception";
                                    break;
                                case 121:
                                    msg = "applied dexopt other";
                                    break;
                                case 122:
                                    msg = "applied dexopt exist";
                                    break;
                                case 123:
                                    msg = "applied dexopt format";
                                    break;
                                case 124:
                                    msg = "applied info corrupted";
                                    break;
                                case 150:
                                    msg = "applied package check signature";
                                    break;
                                case 151:
                                    msg = "applied package check dex meta";
                                    break;
                                case 152:
                                    msg = "applied package check lib meta";
                                    break;
                                case 153:
                                    msg = "applied package check app tinker id not found";
                                    break;
                                case 154:
                                    msg = "applied package check patch tinker id not found";
                                    break;
                                case 155:
                                    msg = "applied package check meta not found";
                                    break;
                                case 156:
                                    msg = "applied package check tinker id not equal";
                                    break;
                                case 157:
                                    msg = "applied package check res meta";
                                    break;
                                case 158:
                                    msg = "applied package check tinkerflag not support";
                                    break;
                                case 180:
                                    msg = "applied version check";
                                    break;
                                case 181:
                                    msg = "applied patch file extract";
                                    break;
                                case 182:
                                    msg = "applied dex extract";
                                    break;
                                case 183:
                                    msg = "applied lib extract";
                                    break;
                                case 184:
                                    msg = "applied resource extract";
                                    break;
                                case 200:
                                    msg = "applied succ cost 5s less";
                                    break;
                                case 201:
                                    msg = "applied succ cost 10s less";
                                    break;
                                case 202:
                                    msg = "applied succ cost 30s less";
                                    break;
                                case 203:
                                    msg = "applied succ cost 60s less";
                                    break;
                                case 204:
                                    msg = "applied succ cost other";
                                    break;
                                case 205:
                                    msg = "applied fail cost 5s less";
                                    break;
                                case 206:
                                    msg = "applied fail cost 10s less";
                                    break;
                                case 207:
                                    msg = "applied fail cost 30s less";
                                    break;
                                case 208:
                                    msg = "applied fail cost 60s less";
                                    break;
                                case 209:
                                    msg = "applied fail cost other";
                                    break;
                                case 250:
                                    msg = "loaded unknown exception";
                                    break;
                                case 251:
                                    msg = "loaded uncaught exception";
                                    break;
                                case 252:
                                    msg = "loaded exception dex";
                                    break;
                                case 253:
                                    msg = "loaded exception dex check";
                                    break;
                                case 254:
                                    msg = "loaded exception resource";
                                    break;
                                case 255:
                                    msg = "loaded exception resource check";
                                    break;
                                case 300:
                                    msg = "loaded mismatch dex";
                                    break;
                                case 301:
                                    msg = "loaded mismatch lib";
                                    break;
                                case 302:
                                    msg = "loaded mismatch resource";
                                    break;
                                case 303:
                                    msg = "loaded missing dex";
                                    break;
                                case 304:
                                    msg = "loaded missing lib";
                                    break;
                                case 305:
                                    msg = "loaded missing patch file";
                                    break;
                                case 306:
                                    msg = "loaded missing patch info";
                                    break;
                                case 307:
                                    msg = "loaded missing dex opt";
                                    break;
                                case 308:
                                    msg = "loaded missing res";
                                    break;
                                case 309:
                                    msg = "loaded info corrupted";
                                    break;
                                case 350:
                                    msg = "loaded package check signature";
                                    break;
                                case 351:
                                    msg = "loaded package check dex meta";
                                    break;
                                case 352:
                                    msg = "loaded package check lib meta";
                                    break;
                                case 353:
                                    msg = "loaded package check apk tinker id not found";
                                    break;
                                case 354:
                                    msg = "loaded package check patch tinker id not found";
                                    break;
                                case 355:
                                    msg = "loaded package check tinker id not equal";
                                    break;
                                case 356:
                                    msg = "loaded package check package meta not found";
                                    break;
                                case 357:
                                    msg = "loaded package check res meta";
                                    break;
                                case 358:
                                    msg = "loaded package check tinkerflag not support";
                                    break;
                            }
                            // The message goes to bus subscribers and to the hot-update holder,
                            // while the tracked event carries code 501 itself rather than the
                            // remembered step code.
                            DownEventBus.getDefault().post(new PatchResult(false, msg));
                            EventTrack.event("convert_fail",
                                    EventBuilder.createDownloadFail(result, ""));
                            MicroHotUpdateHolder.getInstance().onPatchFailed(msg);
                            break;
                    }
                }

            };

    /**
     * Passes TinkerApplication its flags, the ApplicationLike class to create, the loader class
     * and false for the load-verify flag. onCreate later looks up the same ApplicationLike class
     * by name through reflection.
     */
    public YiKePatchReflectApplication() {
        super(15,
                "com.telderex.micro.hotsdk.app.YiKeApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
        // Logs the SDK version at construction, before any base context is attached.
        TinkerLog.i("Tinker.ReflectApp", "version=" + MicroManager.getVersion());
    }

    /**
     * Cache of the YIKE_PATCH_APPLICATION meta-data value. It stays null until a lookup finds a
     * value, so a missing value is looked up again on every call.
     */
    public String manifestApplicationName = null;

    /**
     * 获取realApplication名称
     */
    public String getManifestApplication(Context base) {
        if (null != manifestApplicationName)
            return manifestApplicationName;

        try {
            PackageManager packageManager = base.getPackageManager();
            // If the manifest carries no meta-data at all, metaData is null and the
            // NullPointerException is caught below, giving null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            Object appName = applicationInfo.metaData.get("YIKE_PATCH_APPLICATION");
            // String.valueOf turns a non-string meta-data value, such as a number, into text.
            manifestApplicationName = appName == null ? null : String.valueOf(appName);
        } catch (Exception e) {
            TinkerLog.e("Tinker.ReflectApp", "getManifestApplication exception:" + e.getMessage());
            // A failure returns null without caching anything; attachBaseContext then builds no
            // delegate.
            return null;
        }
        TinkerLog.i("Tinker.ReflectApp", "with app realApplication from manifest applicationName:" + manifestApplicationName);
        return manifestApplicationName;

    }

    /**
     * Only onCreate sets this to true, when a reflective swap step throws. While it is true, the
     * overridden callbacks and Context methods below route to delegate when one exists.
     */
    public boolean delegateEnabled = false;
    /**
     * Instance of the manifest-named application class. It is created in attachBaseContext only
     * when a patch is loaded and the class can be built; otherwise it is null and this object
     * stays the application.
     */
    public android.app.Application delegate;

    /**
     * 设置资源路径
     */
    public final void setUpdateFlags(String update_flag) {// bits: mAppDir、publicSourceDir、SourceDir、NativeLibraryDir、DexElements、ResDir
        // Each set bit of the decimal flag selects one place to repoint at the patch apk path. Any
        // Throwable, checked ones included, is rethrown unchanged through sneakyThrow.
        try {
            // A null or empty flag, such as a missing update_flag setting, changes nothing.
            if (TextUtils.isEmpty(update_flag)) {
                TinkerLog.e("Tinker.ReflectApp", "update flag is null, return");
                return;
            }

            // Parsed as decimal: "63" (binary 111111) sets all six places, "1" only the resource
            // dir, and "34" (binary 100010) mAppDir and the dex element. A non-number throws
            // NumberFormatException.
            int updateBits = Integer.parseInt(update_flag.trim());

            String filePath;
            // The next statement needs both "res/resources.apk" and "patch-" in this path;
            // otherwise indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
            String resourcePath = getPackageResourcePath();

            // Rebuilds the patch apk path from the resource path.
            // ".../tinker/patch-abc/res/resources.apk" gives the prefix ".../tinker/patch-abc/"
            // plus "patch-abc" plus ".apk", which is ".../tinker/patch-abc/patch-abc.apk".
            filePath = resourcePath.substring(0, resourcePath.indexOf("res/resources.apk"))
                    + resourcePath.substring(resourcePath.indexOf("patch-"), resourcePath.indexOf("/res/resources.apk"))
                    + ".apk";

            // Application需要修改以下几处
            if (((updateBits >> 5) & 1) == 1) { // mAppDir
                // Bit 5 (value 32): follows this wrapper's mBase to its mPackageInfo object and
                // overwrites that object's mAppDir field with filePath.
                Field mBaseField = ShareReflectUtil.findField(this, "mBase");
                Object mBase = mBaseField.get(this);
                Field mPackageInfoField = ShareReflectUtil.findField(mBase, "mPackageInfo");
                Object mPackageInfo = mPackageInfoField.get(mBase);
                Field mAppDirField = ShareReflectUtil.findField(mPackageInfo, "mAppDir");
                mAppDirField.set(mPackageInfo, filePath);
            }

            // Bits 4, 3 and 2 (values 16, 8 and 4) each overwrite one ApplicationInfo field with
            // the same filePath.
            if (((updateBits >> 4) & 1) == 1) { // publicSourceDir
                this.getApplicationInfo().publicSourceDir = filePath;
            }
            if (((updateBits >> 3) & 1) == 1) { // SourceDir
                this.getApplicationInfo().sourceDir = filePath;
            }
            if (((updateBits >> 2) & 1) == 1) { // NativeLibraryDir
                this.getApplicationInfo().nativeLibraryDir = filePath;
            }
            // Bit 1 (value 2) uses resourcePath, not filePath. It writes that path as a File into
            // the path field of the first element of the class loader's pathList.dexElements; an
            // empty array would throw ArrayIndexOutOfBoundsException.
            if (((updateBits >> 1) & 1) == 1) { // DexElements
                File file_dex = new File(resourcePath);
                ClassLoader classLoader = getClassLoader();
                Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
                Object pathList = pathListField.get(classLoader);
                Field dexElementsField = ShareReflectUtil.findField(pathList, "dexElements");
                Object[] dexElements = (Object[]) dexElementsField.get(pathList);
                Object element = dexElements[0];
                Field dexFile = ShareReflectUtil.findField(element, "path");
                dexFile.setAccessible(true);
                dexFile.set(element, file_dex);
            }
            // Bit 0 (value 1): sets mResDir to filePath on every live package object held by
            // ActivityThread's maps.
            if ((updateBits & 1) == 1) { // ResDir
                Class<?> cl;
                Field field;
                try {
                    // The package-info class is looked up under the LoadedApk name first, then
                    // under the nested ActivityThread$PackageInfo name.
                    cl = Class.forName("android.app.LoadedApk");
                } catch (ClassNotFoundException e) {
                    cl = Class.forName("android.app.ActivityThread$PackageInfo");
                }
                // The field is resolved on the class rather than an instance, so one Field object
                // can be set on every package object in the loop.
                field = ShareReflectUtil.findField(cl, "mResDir");
                getApplicationInfo();

                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                // The running ActivityThread instance whose package maps are read below.
                Object at = ShareReflectUtil.getActivityThread(this, activityThread);
                Field mPackagesField = ShareReflectUtil.findField(activityThread, "mPackages");
                Field mResourcePackagesField = null;
                // mResourcePackages is only updated below API 27
                if (Build.VERSION.SDK_INT < 27) {
                    mResourcePackagesField = ShareReflectUtil.findField(activityThread, "mResourcePackages");
                }
                Field[] mPackagesArray;
                // From API 27 only mPackages is walked; below it mResourcePackages is walked too,
                // so the array holds one or two fields.
                if (Build.VERSION.SDK_INT >= 27) {
                    mPackagesArray = new Field[]{mPackagesField};
                } else {
                    mPackagesArray = new Field[]{mPackagesField, mResourcePackagesField};
                }
                for (Field mPackageField : mPackagesArray) {
                    // Map values are weak references; an entry whose object was collected yields
                    // null and is skipped.
                    Map<String, WeakReference<?>> mPackages = (Map<String, WeakReference<?>>) mPackageField.get(at);

                    for (Map.Entry<String, WeakReference<?>> e : mPackages.entrySet()) {
                        WeakReference<?> loadedAPKRef = e.getValue();
                        Object loadedApk = loadedAPKRef.get();

                        if (loadedApk == null) {
                            continue;
                        }
                        // Every live entry is changed, not only the entry for this app's package.
                        field.set(loadedApk, filePath);
                    }
                }

            }
        } catch (Throwable t) {
            // This throw only satisfies the compiler, because sneakyThrow never returns normally.
            throw sneakyThrow(t);
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        // TinkerApplication's own attach runs first, before any setting is read or Tinker is
        // installed.
        super.attachBaseContext(base);

        // This is the static shared map; the hook setup, update_flag handling and onCreate all
        // read from it.
        HashMap<String, String> config = MicroConfigHolder.config;
        long currentTimeMillis = System.currentTimeMillis();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // Reads the asset micro_settings.xml. Each start tag adds one entry, a later duplicate
            // key overwrites the earlier value, and a missing attribute stores null. Any exception
            // stops parsing but keeps the entries already added.
            xmlPullParser.setInput(base.getAssets().open("micro_settings.xml"), "UTF-8");
            for (int eventType = xmlPullParser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = xmlPullParser.next()) {
                // Only start tags named setting are used; other tags, end tags and text are passed
                // over.
                if(eventType == XmlPullParser.START_TAG
                        && TextUtils.equals("setting",xmlPullParser.getName())){
                    String key = xmlPullParser.getAttributeValue(null,"key");
                    String value = xmlPullParser.getAttributeValue(null,"value");
                    Log.d("MicroConfig","key="+key);
                    MicroConfigHolder.config.put(key,value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MicroConfig", "take time: " + (System.currentTimeMillis() - currentTimeMillis));

        MultiDex.install(base);

        // The ApplicationLike comes from YiKeApplicationLike's static accessor. Tinker receives
        // it, and the reporters and listener receive its Application.
        ApplicationLike applicationLike = YiKeApplicationLike.getTinkerPatchApplicationLike();

        Tinker tinker;
        //判断是否已安装tinker
        if (TinkerReportHolder.installed) {
            // On a repeated attach in the same process the install is skipped and tinker stays
            // null. The whole patch branch below is then skipped and no delegate is made.
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but has installed, ignore");
            tinker = null;
        } else {
            // Installs Tinker with this module's load reporter, patch reporter, patch listener,
            // result service class and an UpgradePatch.
            tinker = TinkerInstaller.install(applicationLike,
                    new YiKeLoadReporter(applicationLike.getApplication()),
                    new YiKePatchReporter(applicationLike.getApplication()),
                    new YiKePatchListener(applicationLike.getApplication()),
                    YiKeResultService.class,
                    new UpgradePatch());

            // Marks Tinker as installed so any later attach takes the skip path above.
            TinkerReportHolder.installed = true;
        }
        // The code below runs only with a loaded patch; otherwise this object alone serves as the
        // application and delegate stays null.
        if (tinker != null && tinker.isTinkerLoaded()) {
            TinkerLog.i("Tinker.ReflectApp", "attachBaseContext() tinker install");

            String customDalvik = null;
            // nativeLibrary替换so需判断是否有so，以及赋值相关
            boolean NEED_INSTALL_NAVITVE = false;// 是否替换so

            if (tinker.isTinkerLoaded()) {
                TinkerLoadResult loadResult = tinker.getTinkerLoadResultIfPresent();
                // Native libraries are installed only when the load result lists libs, the patch
                // version directory has a non-empty lib/ folder and a class loader is available.
                if (loadResult.libs == null) {
                    TinkerLog.i("Tinker.ReflectApp", "needInstallNavitveLibraryABI() !loadResult.libs");
                } else {
                    // Libraries in the lib/ folder
                    File libDir = new File(loadResult.patchVersionDirectory, "lib/");
                    if (!libDir.exists()) {
                        TinkerLog.i("Tinker.ReflectApp", "needInstallNavitveLibraryABI() !libDir.exists");
                    } else {
                        // An unreadable directory makes list() return null, which counts the same
                        // as an empty folder.
                        String[] soDirs = libDir.list();
                        if (soDirs == null || soDirs.length == 0) {
                            TinkerLog.i("Tinker.ReflectApp", "needInstallNavitveLibraryABI() !soDirs");
                        } else {
                            ClassLoader classLoader = getClassLoader();
                            if (classLoader == null) {
                                TinkerLog.i("Tinker.ReflectApp", "needInstallNavitveLibraryABI() !classLoader");
                            } else {
                                NEED_INSTALL_NAVITVE = true;
                            }
                        }
                    }
                }
            } else {
                TinkerLog.i("Tinker.ReflectApp", "needInstallNavitveLibraryABI() !isTinkerLoaded");
            }

            if (NEED_INSTALL_NAVITVE) {// 替换so
                // These fallback candidates are used only when no device ABI can be found.
                String[] supportedABIs = {"arm64-v8a", "armeabi-v7a", "armeabi"};// 支持的so文件夹候选
                String[] buildABIs = Build.SUPPORTED_ABIS;
                // The first entry of Build.SUPPORTED_ABIS is the device's most preferred ABI, such
                // as arm64-v8a.
                String phoneABI = buildABIs.length > 0 ? buildABIs[0] : null;
                if (!TextUtils.isEmpty(phoneABI)) {
                    TinkerLog.d("Tinker.TinkerUtils", "getCurrentArchName() " + phoneABI + ", from Build");
                } else {
                    // fall back to the so files in nativeLibraryDir
                    String archName = null;
                    String nativeLibraryDir = getApplicationInfo().nativeLibraryDir;
                    if (TextUtils.isEmpty(nativeLibraryDir)) {
                        TinkerLog.w("Tinker.TinkerUtils", "getCurrentArchName() nativeLibraryDir empty");
                    } else {
                        File[] soFiles = new File(nativeLibraryDir).listFiles();
                        if (soFiles == null || soFiles.length == 0) {
                            TinkerLog.w("Tinker.TinkerUtils", "getCurrentArchName() soFiles 0");
                        } else {
                            for (File soFile : soFiles) {
                                String absolutePath = soFile.getAbsolutePath();
                                if (absolutePath.endsWith(".so")) {
                                    try {
                                        ShareTinkerInternals.getCurrentInstructionSet();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!TextUtils.isEmpty(archName)) {
                                        TinkerLog.d("Tinker.TinkerUtils", "getCurrentArchName() " + archName + ", from so=" + absolutePath);
                                        break;
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(archName)) {
                                TinkerLog.w("Tinker.TinkerUtils", "getCurrentArchName() fail");
                            }
                        }
                    }
                    phoneABI = archName;
                }
                // With no device ABI, candidates are tried from the end of the list: armeabi, then
                // armeabi-v7a, then arm64-v8a. The first one TinkerLoadLibrary installs becomes
                // customDalvik.
                if (TextUtils.isEmpty(phoneABI)) {
                    for (int i = supportedABIs.length - 1; i >= 0; i--) {// 从列表末尾开始尝试替换
                        if (TinkerLoadLibrary.installNavitveLibraryABI(this, supportedABIs[i])) {
                            TinkerLog.i("Tinker.ReflectApp", "installNavitveLibraryABI() phoneABI isEmpty. install " + supportedABIs[i]);
                            customDalvik = supportedABIs[i];
                            break;
                        }
                    }
                    if (customDalvik == null) {
                        TinkerLog.w("Tinker.ReflectApp", "installNavitveLibraryABI() phoneABI isEmpty. install null");
                    }
                } else {
                    // With a known ABI only that one is tried; if it fails, customDalvik stays
                    // null and no hooks are set up.
                    boolean isOk = TinkerLoadLibrary.installNavitveLibraryABI(this, phoneABI);
                    if (isOk) {
                        customDalvik = phoneABI;
                        TinkerLog.i("Tinker.ReflectApp", "installNavitveLibraryABI() install phoneABI=" + phoneABI);
                    }
                }
            } else {
                TinkerLog.i("Tinker.ReflectApp", "installNavitveLibraryABI() !need");
            }

            // customDalvik names the ABI whose patched libraries were installed, and it is needed
            // to build the hook target directory.
            if (TextUtils.isEmpty(customDalvik)) {
                TinkerLog.i("Tinker.ReflectApp", "hookSo() archName Empty");
            } else {
                // hook_so_list is a comma-separated list of library names; without it no hook is
                // set up.
                String hookSoList = config.get("hook_so_list");
                if (!TextUtils.isEmpty(hookSoList)) {
                    // The input " liba.so, ,libb.so " trims and splits into "liba.so", " " and
                    // "libb.so". A list of only commas, such as ",", splits into zero items and is
                    // caught by the check below.
                    String[] soNames = hookSoList.trim().split(",");
                    if (soNames.length == 0) {
                        TinkerLog.i("Tinker.ReflectApp", "hookSo() soNames Empty");
                    } else {
                        List<String> names = new ArrayList<>();
                        // Items that are blank after trimming are dropped. The result can still be
                        // empty, as for ", ,", and is then passed on as an empty array.
                        for (int i = 0; i < soNames.length; i++) {// 过滤空字符串
                            soNames[i] = soNames[i].trim();
                            if (!TextUtils.isEmpty(soNames[i])) {
                                names.add(soNames[i]);
                            }
                        }
                        soNames = names.toArray(new String[names.size()]);
                        String packageResourcePath = getPackageResourcePath();// 补丁后的代表资源文件目录

                        // Boolean.parseBoolean gives true only for "true" in any letter case;
                        // anything else, or no setting, leaves debug false.
                        String debugStr = config.get("debug");
                        boolean debug = false;
                        if (!TextUtils.isEmpty(debugStr)) {
                            debug = Boolean.parseBoolean(debugStr);
                        }
                        // load the hook library and init ByteHook only once
                        if (!NativeHook.initialized) {
                            // The static flag is set before loading, so native setup is attempted
                            // at most once per process even if a later step fails.
                            NativeHook.initialized = true;
                            // Loads libhook.so from the app's library path before its native init.
                            System.loadLibrary("hook");
                            NativeHook.nativeInit(debug);
                            // ByteHook starts in automatic mode with its own debug output off,
                            // whatever the debug setting says.
                            int code = ByteHook.init(new ByteHook.ConfigBuilder()
                                    .setMode(ByteHook.Mode.AUTOMATIC)
                                    .setDebug(false)
                                    .build());
                            // Only a return code of 0 marks hooks usable. Any other code is logged
                            // and hookInstalled stays false, so the nativeHook call below is
                            // skipped.
                            if (code == 0) {
                                NativeHook.hookInstalled = true;
                            } else {
                                Log.e("NativeHook", "init() code=" + code);
                            }
                        }
                        String originSrcPath = getPackageCodePath();// 补丁前的代表资源文件目录
                        // This is read before setUpdateFlags runs further down, so bit 2 has not
                        // yet overwritten nativeLibraryDir.
                        String originSoPath = getApplicationInfo().nativeLibraryDir;
                        // With resources at ".../patch-abc/res/resources.apk" and ABI arm64-v8a,
                        // the target is ".../patch-abc/lib/lib/arm64-v8a".
                        String targetSoPath = packageResourcePath.substring(0, packageResourcePath.indexOf("res/resources.apk")) + "lib/lib/" + customDalvik;
                        if (!NativeHook.hookInstalled) {
                            Log.e("NativeHook", "hookSo() sInitStatus=false");
                        } else {
                            // The filtered names are passed together with the original code path,
                            // the original library directory, the patched resource path and the
                            // patched library directory.
                            NativeHook.nativeHook(soNames, originSrcPath, originSoPath, packageResourcePath, targetSoPath);
                        }
                    }
                }
            }

            // 设置补丁后的资源文件路径
            String updateDirs = MicroConfigHolder.config.get("update_flag");
            try {
                // update_flag comes from the same settings, and when it is absent setUpdateFlags
                // returns at once. Exceptions from it are logged and startup goes on, but
                // Throwables that are not Exceptions propagate.
                setUpdateFlags(updateDirs);
            } catch (Exception e) {
                TinkerLog.e("Tinker.ReflectApp", "setUpdateFlags: " + e.getMessage());
            }

            try {
                // This is null when no meta-data class is named, and the exception thrown below
                // then leaves delegate null.
                String realApplicationClzName = getManifestApplication(base);
                if (realApplicationClzName == null) {
                    throw new RuntimeException("can get real realApplication from manifest!");
                }

                // The class is loaded without running its static initializers. delegateEnabled is
                // still false here, so getClassLoader returns the superclass loader.
                Class<?> delegateClass = Class.forName(realApplicationClzName, false, getClassLoader());
                // The class needs a public no-argument constructor. Any failure is printed and
                // leaves delegate null.
                Constructor<?> appConstructor = delegateClass.getConstructor(new Class[]{});
                delegate = (android.app.Application) appConstructor.newInstance(new Object[]{});

            } catch (Exception e) {
                e.printStackTrace();
            }

            // ContextWrapper.attachBaseContext is protected, so it is invoked by reflection,
            // giving the delegate the same base context as this object. If delegate is null,
            // invoke throws NullPointerException, which is caught below.
            try {
                // attach the real application to the base context
                Method attachMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attachMethod.setAccessible(true);
                attachMethod.invoke(delegate, base);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            TinkerLog.i("Tinker.ReflectApp", "attachBaseContext() tinker not install");
        }
    }

    @Override
    public void onCreate() {
        // Without a delegate the whole swap is skipped and this object stays the application.
        if(delegate != null){
            Field mLoadedApkField = null;
            Object activityThread = null;
            Class<?> activityThreadClass = null;
            try {
                activityThreadClass = Class.forName("android.app.ActivityThread");
                // Every framework field below is read from this ActivityThread instance.
                activityThread = ShareReflectUtil.getActivityThread(this, activityThreadClass);

                Field mInitialApplication = activityThreadClass.getDeclaredField("mInitialApplication");
                mInitialApplication.setAccessible(true);
                Application mInitialApplicationObject = (Application) mInitialApplication.get(activityThread);
                // mInitialApplication is replaced only if it currently points to this object.
                if (delegate != null && mInitialApplicationObject == this) {
                    mInitialApplication.set(activityThread, delegate);
                }
                Field mAllApplications = activityThreadClass.getDeclaredField("mAllApplications");
                mAllApplications.setAccessible(true);

                // Every slot in mAllApplications that holds this object is replaced with the
                // delegate.
                ArrayList<android.app.Application> mAllApplicationsList = (ArrayList<android.app.Application>) mAllApplications.get(activityThread);
                for (int i = 0; i < mAllApplicationsList.size(); i++) {
                    if (mAllApplicationsList.get(i) == this) {
                        mAllApplicationsList.set(i, delegate);
                    }
                }
            } catch (Throwable t) {
                TinkerLog.e("Tinker.ReflectApp", "Error, reflect Application fail, result:" + t);
                // This and every later catch in the swap switch on forwarding, so the overrides
                // below start routing calls to the delegate.
                delegateEnabled = true;
            }

            Class<?> mLoadedApkClass = null;
            try {
                // A missing LoadedApk class is only printed and does not enable forwarding; the
                // ActivityThread$PackageInfo name is tried next.
                mLoadedApkClass = Class.forName("android.app.LoadedApk");
            } catch (ClassNotFoundException exception) {
                exception.printStackTrace();
            } catch (Throwable t) {
                TinkerLog.e("Tinker.ReflectApp", "Error, reflect Application fail, result:" + t);
                delegateEnabled = true;
            }

            Field mApplicationField = null;
            try {
                Class<?> pkgInfoClass = mLoadedApkClass != null
                        ? mLoadedApkClass
                        : Class.forName("android.app.ActivityThread$PackageInfo");
                // mApplication is the package object's reference to its Application.
                mApplicationField = pkgInfoClass.getDeclaredField("mApplication");
                mApplicationField.setAccessible(true);
            } catch (Throwable t) {
                TinkerLog.e("Tinker.ReflectApp", "Error, reflect Application fail, result:" + t);
                delegateEnabled = true;
            }

            try {
                // Application's own mLoadedApk field; the loop below points it at the matching
                // package object.
                mLoadedApkField = android.app.Application.class.getDeclaredField("mLoadedApk");
            } catch (Throwable t) {
                TinkerLog.e("Tinker.ReflectApp", "Error, reflect Application fail, result:" + t);
                delegateEnabled = true;
            }

            // iterate mPackages in the impl of ActivityThread
            try {
                // Only the first name, mPackages, is looked up below.
                String[] mPackagesNameArray = new String[] {
                        "mPackages",
                        "mResourcePackages"
                };
                // only mPackages is updated here
                Field mPackageField = activityThreadClass.getDeclaredField(mPackagesNameArray[0]);
                mPackageField.setAccessible(true);

                // Map values are weak references; collected ones return null and are skipped.
                Map<String, WeakReference<?>> innerMPackages = (Map<String, WeakReference<?>>) mPackageField.get(activityThread);

                for (Map.Entry<String, WeakReference<?>> entry : innerMPackages.entrySet()) {
                    WeakReference<?> loadedApkReference = entry.getValue();
                    Object loadedApk = loadedApkReference.get();
                    if (loadedApk != null) {
                        // Only package objects whose mApplication is this object receive the
                        // delegate, and the delegate's mLoadedApk is then set to that same package
                        // object.
                        if (mApplicationField.get(loadedApk) == this) {
                            if(delegate!=null){
                                mApplicationField.set(loadedApk, delegate);
                            }

                            if(delegate!=null && mLoadedApkField!=null){
                                mLoadedApkField.set(delegate, loadedApk);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                TinkerLog.e("Tinker.ReflectApp", "Error, reflect Application fail, result:" + t);
                delegateEnabled = true;
            }

            // When every swap step succeeded, the ApplicationLike's application field is pointed
            // at the delegate.
            if (!delegateEnabled) {
                try {
                    // Passing false means this lookup does not run the class's static initializer.
                    Class<?> applicationLikeClass = Class.forName("com.telderex.micro.hotsdk.app.YiKeApplicationLike", false, getClassLoader());//use loader to load
                    Log.i("Tinker.ReflectApp", "replaceApplicationLike delegateClass:" + applicationLikeClass);

                    Method getTinkerPatchApplicationLikeMethod = applicationLikeClass.getDeclaredMethod("getTinkerPatchApplicationLike");
                    // getTinkerPatchApplicationLike is static, so invoke ignores the receiver
                    // passed to it.
                    Object obj = getTinkerPatchApplicationLikeMethod.invoke(applicationLikeClass);

                    Field applicationField = ShareReflectUtil.findField(applicationLikeClass, "application");
                    applicationField.set(obj, delegate);
                } catch (Throwable e) {
                    // A failure here is only logged and leaves delegateEnabled unchanged.
                    TinkerLog.e("Tinker.ReflectApp", "replaceApplicationLike exception:" + e.getMessage());
                }
            }
        }
        // TinkerApplication's onCreate runs after the references are swapped and before the
        // delegate's onCreate. The delegate's onCreate follows its attach in attachBaseContext.
        super.onCreate();
        if(delegate!=null)
            delegate.onCreate();

        // This is the same settings map filled in attachBaseContext, and debug is parsed the same
        // way as there.
        HashMap<String, String> config = MicroConfigHolder.config;
        String debugStr = config.get("debug");
        boolean debug = false;
        if (!TextUtils.isEmpty(debugStr)) {
            debug = Boolean.parseBoolean(debugStr);
        }
        MicroManager.setDebugEnable(debug);

        // Each bundle value comes from one setting; a missing setting puts a null string into the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("appId", config.get("app_id"));
        bundle.putString("bizId", config.get("biz_id"));
        bundle.putString("accessKey", config.get("access_key"));
        bundle.putString("secret", config.get("secret"));
        bundle.putString("gid", config.get("gid"));
        bundle.putString("configUrl", config.get("config_url"));
        bundle.putString("orientation", config.get("orientation"));
        bundle.putString("channelId", config.get("channel_id"));
        bundle.putString("channel", config.get("channel"));
        bundle.putString("bizType", config.get("biz_type"));
        bundle.putString("customer", config.get("customer"));

        // MicroManager gets the delegate when one exists, otherwise this object. The patch
        // listener is registered only after this init.
        if(delegate!=null)
            MicroManager.init(delegate, 4, bundle);
        else
            MicroManager.init(this, 4, bundle);

        //设置补丁监听器
        PatchReportHolder.listener = patchListener;
    }

    /**
     * Every override below follows the same rule: the call goes to the delegate only when
     * delegateEnabled is true and a delegate exists, and otherwise the superclass handles it.
     */
    @Override
    public void onLowMemory() {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.onLowMemory();
            } else {
                super.onLowMemory();
            }
        } else {
            super.onLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.onTerminate();
            } else {
                super.onTerminate();
            }
        } else {
            super.onTerminate();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.onTrimMemory(level);
            } else {
                super.onTrimMemory(level);
            }
        } else {
            super.onTrimMemory(level);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.onConfigurationChanged(newConfig);
            } else {
                super.onConfigurationChanged(newConfig);
            }
        } else {
            super.onConfigurationChanged(newConfig);
        }

    }


    /**
     * While forwarding is on, resources come from the delegate, whose base context is the same one
     * passed to this object.
     */
    @Override
    public Resources getResources() {

        if (delegateEnabled) {
            if (delegate != null) {
                return delegate.getResources();
            } else {
                return super.getResources();
            }
        } else {
            return super.getResources();
        }

    }


    @Override
    public AssetManager getAssets() {
        if (delegateEnabled) {
            if (delegate != null) {
                return delegate.getAssets();
            } else {
                return super.getAssets();
            }
        } else {
            return super.getAssets();
        }
    }

    /**
     * A bind and its unbind reach the same context only if delegateEnabled has the same value at
     * both calls. That value changes only during onCreate.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (delegateEnabled) {
            if (delegate != null) {
                return delegate.bindService(service, conn, flags);
            } else {
                return super.bindService(service, conn, flags);
            }
        } else {
            return super.bindService(service, conn, flags);
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.unbindService(conn);
            } else {
                super.unbindService(conn);
            }
        } else {
            super.unbindService(conn);
        }
    }

    @Override
    public void registerOnProvideAssistDataListener(
            android.app.Application.OnProvideAssistDataListener callback) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.registerOnProvideAssistDataListener(callback);
            } else {
                super.registerOnProvideAssistDataListener(callback);
            }
        } else {
            super.registerOnProvideAssistDataListener(callback);
        }
    }

    /**
     * The pairing rule described for bindService also holds for a receiver and its
     * unregisterReceiver call.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (delegateEnabled) {
            if (delegate != null) {
                return delegate.registerReceiver(receiver, filter);
            } else {
                return super.registerReceiver(receiver, filter);
            }
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.unregisterReceiver(receiver);
            } else {
                super.unregisterReceiver(receiver);
            }
        } else {
            super.unregisterReceiver(receiver);
        }
    }

    @Override
    public ContentResolver getContentResolver() {
        if (delegateEnabled) {
            if (delegate != null) {
                return delegate.getContentResolver();
            } else {
                return super.getContentResolver();
            }
        } else {
            return super.getContentResolver();
        }
    }


    /**
     * attachBaseContext and setUpdateFlags also call getClassLoader, and delegateEnabled is still
     * false then, so they get the superclass loader.
     */
    @Override
    public ClassLoader getClassLoader() {
        if (delegateEnabled) {
            if (delegate != null) {
                return delegate.getClassLoader();
            } else {
                return super.getClassLoader();
            }
        } else {
            return super.getClassLoader();
        }
    }

    /**
     * Lifecycle callbacks registered while forwarding is on go to the delegate's registration, and
     * unregistering follows the same routing test.
     */
    @Override
    public void registerActivityLifecycleCallbacks(android.app.Application.ActivityLifecycleCallbacks callback) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.registerActivityLifecycleCallbacks(callback);
            } else {
                super.registerActivityLifecycleCallbacks(callback);
            }
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }

    }

    @Override
    public void unregisterActivityLifecycleCallbacks(android.app.Application.ActivityLifecycleCallbacks callback) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.unregisterActivityLifecycleCallbacks(callback);
            } else {
                super.unregisterActivityLifecycleCallbacks(callback);
            }
        } else {
            super.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterOnProvideAssistDataListener(
            android.app.Application.OnProvideAssistDataListener callback) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.unregisterOnProvideAssistDataListener(callback);
            } else {
                super.unregisterOnProvideAssistDataListener(callback);
            }
        } else {
            super.unregisterOnProvideAssistDataListener(callback);
        }
    }

    /**
     * Component callbacks follow the same pairing rule: register and unregister reach the same
     * context only if delegateEnabled is unchanged between them.
     */
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.registerComponentCallbacks(callback);
            } else {
                super.registerComponentCallbacks(callback);
            }
        } else {
            super.registerComponentCallbacks(callback);
        }
    }


    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (delegateEnabled) {
            if (delegate != null) {
                delegate.unregisterComponentCallbacks(callback);
            } else {
                super.unregisterComponentCallbacks(callback);
            }
        } else {
            super.unregisterComponentCallbacks(callback);
        }
    }

    // rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no checked exception has to be
        // declared. The cast is erased at runtime, so the original Throwable is thrown unchanged.
        throw (T) thrown;
    }

}
