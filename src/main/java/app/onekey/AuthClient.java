/*
 * Builds and caches one token fetcher chosen by the configured auth type. The constructor copies
 * the AuthConfig values and hands the application context to the ReportUploader singleton;
 * createAuthHelper creates a MobileTokenFetcher, AltAuthHelper or ThirdAuthHelper on its first
 * successful call and returns that same object afterward.
 */
package app.onekey;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;

import app.onekey.report.ReportUploader;
import carrier.auth.AltAuthHelper;
import carrier.auth.BaseTokenFetcher;
import carrier.auth.MobileTokenFetcher;
import carrier.auth.ThirdAuthHelper;

/**
 * 通用认证器
 * 负责按认证类型创建并缓存认证助手
 */
public final class AuthClient {
    public BaseTokenFetcher cachedAuthHelper;
    public final UnifyUiConfig unifyUiConfig;
    public final Context context;
    public final String appId;
    public final String appKey;
    public final String secret;
    public final int authType;
    public boolean debugEnabled;

    public AuthClient(Context context, AuthConfig config) {
        this.context = context;
        // the success-rate reports read the network state through this context
        ReportUploader.getInstance().context = context.getApplicationContext();
        this.debugEnabled = config.debugEnabled;
        this.secret = config.secret;
        this.appId = config.appId;
        this.appKey = config.appKey;
        // Always null in this class.
        this.unifyUiConfig = null;
        this.authType = config.authType;
    }

    public final BaseTokenFetcher createAuthHelper() {
        if (cachedAuthHelper != null) {
            return cachedAuthHelper;
        }
        // authType 2, 1 and 3 pick the helpers below; any other value builds nothing and returns
        // null, leaving the cache empty so each call checks again.
        if (authType == 2) {
            // MobileTokenFetcher takes appKey then appId, as AltAuthHelper does; ThirdAuthHelper takes
            // appId then appKey.
            cachedAuthHelper = new MobileTokenFetcher(AuthnHelper.getInstance(context), appKey, appId);
        } else if (authType == 1) {
            cachedAuthHelper = new AltAuthHelper(context, appKey, appId, debugEnabled);
        } else if(authType == 3) {
            cachedAuthHelper = new ThirdAuthHelper(context, appId, appKey);
        }
        return cachedAuthHelper;
    }

    /**
     * 配置类
     */
    public static class AuthConfig {
        public String appId;
        public String appKey;
        public String secret;
        public int authType;
        public boolean debugEnabled;
    }
}
