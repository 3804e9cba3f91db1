/*
 * Static entry point that holds the Application, the share manager and the reporter for the rest
 * of the SDK. A non-null Application must reach setApplication before getContext is used, which is
 * why checkUpgrade calls it first.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.enhance.share.WB$1;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeActivity;

import app.api.ApiPaths;
import app.enhance.payment.PayManager;
import app.permission.report.ReportSink;
import app.enhance.share.ShareImpl;
import app.enhance.share.ShareManager;
import app.upgrade.UpgradeHelper;

public class EnhanceSdk {

    public static final EnhanceSdk INSTANCE = new EnhanceSdk();

    /**
     * Only setApplication assigns this, and it ignores null, so this class never clears it once it
     * is set.
     */
    public static Application app;

    public static final ShareManager shareManager = new ShareManager();

    public static final ReportSink reporter = new ReporterImpl();

    public static void setApplication(Application application) {
        if (application != null) {
            app = application;
        }
    }

    /**
     * Wraps the caller's callback so that a response with hasUpgrade first opens UpgradeActivity,
     * and then the caller's callback, if any, gets the same response. The facade is cast to
     * UpgradeFacadeImpl, so any other facade type throws ClassCastException here.
     */
    public static void checkUpgrade(Application application, String channel, boolean silence, UpgradeHelper.UpgradeCallback upgradeCallback) {
        setApplication(application);

        UpgradeHelper.UpgradeFacade instance = UpgradeHelper.instance;

        Application application2 = app;
        UpgradeHelper.UpgradeCallback callback = response -> {
            if (response.hasUpgrade) {
                UpgradeActivity.start(app, response);
            }
            if (upgradeCallback != null) {
                upgradeCallback.onResult(response);
            }
        };
        ((UpgradeHelper.UpgradeFacadeImpl) instance).checkUpgrade(application2, channel, silence, callback, null);
    }

    public static Context getContext() {
        if (app == null) {
            // Reached when neither setApplication nor checkUpgrade has yet received a non-null
            // Application.
            throw new RuntimeException("");
        }
        return app;
    }

    public static PayManager createPayManager() {
        return new PayManager();
    }

    /**
     * getConfig and getUrlConfig both return the same ApiPaths.instance object.
     */
    public static ApiPaths getConfig() {
        return ApiPaths.instance;
    }

    /** Where the web pages are (help and others). */
    public static ApiPaths getUrlConfig() {
        return ApiPaths.instance;
    }

    /** A game screen's activity result: a Weibo share started there answers through it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing when the share manager has no ShareImpl or its Weibo helper has no api.
        ShareImpl share = shareManager.shareImpl;
        if (share != null && share.weiboHelper.api != null) {
            share.weiboHelper.api.doResultIntent(data, new WB$1(share.weiboHelper));
        }
    }

    public static ShareManager getShareManager() {
        return shareManager;
    }

    public static ReporterImpl getReporter() {
        // The reporter is started lazily, on the first call that finds it idle. The casts hold
        // because the field is always built as a ReporterImpl.
        if (((ReporterImpl) reporter).idle) {
            ((ReporterImpl) reporter).start();
        }
        return (ReporterImpl) reporter;
    }
}
