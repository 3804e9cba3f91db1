/*
 * Defines the common shape of a carrier token fetcher. Subclasses supply the number prefetch and
 * the login-token retrieval. fetchToken sends an HTTP GET and passes the outcome to the
 * onRequestSuccess and onRequestError hooks, which do nothing here unless a subclass overrides
 * them. On error, the request URL is written into the monitor singleton's shared monitorInfo
 * before the hook runs.
 */
package carrier.auth;

import android.content.Context;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.quicklogin.monitor.QuickLoginMonitor;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public abstract class BaseTokenFetcher {

    /**
     * Public and true by default, so fetchToken takes the mobile-network path unless a caller
     * clears this flag before calling it.
     */
    public boolean mobileNetEnabled = true;

    public abstract void prefetchMobileNumber(String aid, QuickLoginPreMobileListener listener);

    public abstract void fetchLoginToken(String aid, QuickLoginTokenListener listener);

    // Sends the request over the mobile data network when enabled, otherwise as a plain form request
    public void fetchToken(Context appContext, final String url, final String aid, final QuickLoginTokenListener listener) {
        if (mobileNetEnabled) {
            // The same two hooks receive the outcome on either path; only the transport differs.
            HttpUtil.doGetRequestByMobileNet(appContext, url, new HttpUtil.ResponseCallBack() {
                @Override
                public void onSuccess(String response) {
                    BaseTokenFetcher.this.onRequestSuccess(response, aid, listener);
                }

                @Override
                public void onError(int i, String errorMsg) {
                    // Stores the failed URL in the process-wide monitor before the hook runs, so
                    // any report the hook triggers can include it.
                    QuickLoginMonitor.getInstance().monitorInfo.url = url;
                    BaseTokenFetcher.this.onRequestError(i, errorMsg, aid, listener);
                }
            });
        } else {
            HttpUtil.doGetRequestByForm(url, new HttpUtil.ResponseCallBack() {
                @Override
                public void onSuccess(String response) {
                    BaseTokenFetcher.this.onRequestSuccess(response, aid, listener);
                }

                @Override
                public void onError(int i, String errorMsg) {
                    QuickLoginMonitor.getInstance().monitorInfo.url = url;
                    BaseTokenFetcher.this.onRequestError(i, errorMsg, aid, listener);
                }
            });
        }
    }

    /**
     * Hook for failed requests. It is empty here, so without an override a failure reaches no
     * listener.
     */
    public void onRequestError(int i, String errorMsg, String aid, QuickLoginTokenListener callback) {

    }

    /**
     * Hook for successful responses. Like the error hook, it does nothing unless a subclass
     * overrides it.
     */
    public void onRequestSuccess(String response, String aid, QuickLoginTokenListener callback) {

    }
}
