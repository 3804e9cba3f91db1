/*
 * Implements the token fetcher on top of the carrier SDK's AuthnHelper, passing the stored appId
 * and appKey into each of three calls: mobileAuth, getPhoneInfo and loginAuth. Each callback reads
 * the JSON result, tells the caller's listener of success or error, and on failure records a
 * monitor event and uploads it at once. fetchToken and prefetchMobileNumber also send a timing and
 * success-rate entry. Its duration is measured from whatever value the shared
 * QuickLogin.prefetchDataStartTime holds when the callback fires.
 */
package carrier.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.monitor.QuickLoginMonitor;
import com.netease.nis.quicklogin.entity.CMPrefetchNumber;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import app.util.AppUtils;
import app.onekey.report.ReportUploader;

import org.json.JSONObject;

public class MobileTokenFetcher extends BaseTokenFetcher {

    public String appId;
    public String appKey;
    public AuthnHelper authnHelper;

    /**
     * Only keeps the SDK instance and credentials; no request is made until one of the fetch
     * methods is called.
     */
    public MobileTokenFetcher(AuthnHelper sdk, String appKey, String appId) {
        authnHelper = sdk;
        this.appKey = appKey;
        this.appId = appId;
    }

    @Override
    public void fetchToken(Context appContext, String url, final String aid, final QuickLoginTokenListener listener) {
        AppUtils.log("调用移动的getToken");
        // Goes through the SDK's mobileAuth instead of the base HTTP path, so mobileNetEnabled has
        // no effect on this call.
        authnHelper.mobileAuth(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject json) {
                final long mobileRequestFinishTime = System.currentTimeMillis();
                // Elapsed time since the shared start stamp. For example, a start at 1000 ms and a
                // finish at 1850 ms give a duration of 850.
                final long duration = mobileRequestFinishTime - QuickLogin.prefetchDataStartTime;
                try {
                    String resultCode = json.getString("resultCode");
                    // Only the code 103000 counts as success. Any other code forwards the raw JSON
                    // to the listener and is reported as stage 5, with the code parsed as an int.
                    if (resultCode.equals("103000")) {
                        String accessToken = json.getString("token");
                        listener.onGetTokenSuccess(aid, accessToken);
                        reportGetTokenStats(MobileTokenFetcher.this, aid, resultCode, false, duration, true);
                    } else {
                        listener.onGetTokenError(aid, json.toString());
                        reportGetTokenMonitor(MobileTokenFetcher.this, aid, 5, AppUtils.parseInt(resultCode), json.toString());
                        reportGetTokenStats(MobileTokenFetcher.this, aid, resultCode, false, duration, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onGetTokenError(aid, e.toString());
                    reportGetTokenMonitor(MobileTokenFetcher.this, aid, 6, 0, e.toString());
                    reportGetTokenStats(MobileTokenFetcher.this, aid, "0", false, duration, false);
                }
            }
        });
    }

    // 使用该本机号码登陆获取掩码

    @Override
    public void prefetchMobileNumber(final String aid, final QuickLoginPreMobileListener listener) {
        authnHelper.getPhoneInfo(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject json) {
                final long mobileRequestFinishTime = System.currentTimeMillis();
                final long duration = mobileRequestFinishTime - QuickLogin.prefetchDataStartTime;
                AppUtils.log("[onGetTokenComplete] callback" + json.toString());
                // A null result from fromJson is handled by the final else branch, which reports
                // status 0 and the raw JSON.
                CMPrefetchNumber cmPrefetchNumber = (CMPrefetchNumber) AppUtils.fromJson(json.toString(), CMPrefetchNumber.class);
                if (cmPrefetchNumber != null) {
                    String result = cmPrefetchNumber.getDesc();
                    // Success here is signalled by the desc field holding the string "true", not
                    // by a result code. The null-safe equals treats a missing desc as failure.
                    if ("true".equals(result)) {
                        // When the SDK gives no masked number, a fixed fallback message is passed
                        // to the listener in place of the number.
                        String resultToken = TextUtils.isEmpty(cmPrefetchNumber.getSecurityphone()) ? "移动无法直接获取掩码" : cmPrefetchNumber.getSecurityphone();
                        listener.onGetMobileNumberSuccess(aid, resultToken);
                        // All three prefetch outcomes report code "0" with fromPrefetch true; only
                        // the success flag differs.
                        reportGetTokenStats(MobileTokenFetcher.this, aid, "0", true, duration, true);
                    } else {
                        AppUtils.log("prefetch  number failed" + result);
                        listener.onGetMobileNumberError(aid, "prefetch  number failed:" + result);
                        reportGetTokenMonitor(MobileTokenFetcher.this, aid, 5, AppUtils.parseInt(cmPrefetchNumber.getResultCode()), result);
                        reportGetTokenStats(MobileTokenFetcher.this, aid, "0", true, duration, false);
                    }
                } else {
                    listener.onGetMobileNumberError(aid, "prefetch  number failed:" + json.toString());
                    reportGetTokenMonitor(MobileTokenFetcher.this, aid, 5, 0, json.toString());
                    reportGetTokenStats(MobileTokenFetcher.this, aid, "0", true, duration, false);
                }
            }
        });
    }


    @Override
    public void fetchLoginToken(final String aid, final QuickLoginTokenListener callback) {
        // Uses the same 103000 success rule as fetchToken, but sends no timing or success-rate
        // stats, only monitor events on failure.
        authnHelper.loginAuth(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject json) {
                try {
                    String resultCode = json.getString("resultCode");
                    if (resultCode.equals("103000")) {
                        String resultToken = json.getString("token");
                        callback.onGetTokenSuccess(aid, resultToken);
                    } else {
                        callback.onGetTokenError(aid, json.toString());
                        reportGetTokenMonitor(MobileTokenFetcher.this, aid, 5, AppUtils.parseInt(resultCode), json.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onGetTokenError(aid, e.toString());
                    reportGetTokenMonitor(MobileTokenFetcher.this, aid, 6, 0, e.toString());
                }
            }
        });
    }

    /**
     * Records a get-token monitor event with the given stage and status, the constant 2, and the
     * current time, then uploads straight away. Each failure therefore triggers its own upload.
     */
    public static void reportGetTokenMonitor(MobileTokenFetcher tokenFetcher, String callbackId, int stage, int networkRespStatus, String errMsg) {
        QuickLoginMonitor.getInstance().record(QuickLoginMonitor.Type.MONITOR_GET_TOKEN, stage, callbackId, 2, networkRespStatus, 0, errMsg, System.currentTimeMillis());
        QuickLoginMonitor.getInstance().upload();
    }

    /**
     * Adds one entry to the report uploader, with the constant 2 alongside the code, prefetch
     * flag, duration and outcome. It then triggers the success-rate report.
     */
    public static void reportGetTokenStats(MobileTokenFetcher tokenFetcher, String cid, String code, boolean fromPrefetch, long duration, boolean success) {
        ReportUploader.getInstance().collectReportInfo(cid, code, fromPrefetch, 2, duration, success);
        ReportUploader.getInstance().reportSuccessRate();
    }

}
