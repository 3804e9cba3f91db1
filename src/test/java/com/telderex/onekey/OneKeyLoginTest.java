/*
 * Checks how AuthClient picks a token fetcher by authType, and how the fetchers call into the
 * stubbed AuthnHelper. The stub answers with whatever JSON is set in nextResult and records the
 * app id and key it was called with. Listener callbacks append to out, which each assertion reads
 * and which is cleared between steps.
 */
package com.telderex.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.monitor.QuickLoginMonitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.onekey.AuthClient;
import app.onekey.report.ReportUploader;
import carrier.auth.AltAuthHelper;
import carrier.auth.BaseTokenFetcher;
import carrier.auth.MobileTokenFetcher;

/** One-key phone login: the client picks the China Mobile fetcher, which prefetches and gets tokens. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    /**
     * Shared by every callback in a test, so the order and text of results can be checked as one
     * string.
     */
    private final StringBuilder out = new StringBuilder();

    /**
     * Builds a client with fixed app credentials and the given authType.
     */
    private AuthClient client(int type) {
        AuthClient.AuthConfig config = new AuthClient.AuthConfig();
        config.appId = "app-id";
        config.appKey = "app-key";
        config.authType = type;
        return new AuthClient(RuntimeEnvironment.getApplication(), config);
    }

    private final QuickLoginTokenListener tokens = new QuickLoginTokenListener() {
        public void onGetTokenSuccess(String aid, String token) { out.append("token:").append(token); }
        public void onGetTokenError(String aid, String msg) { out.append("error:").append(msg); }
    };

    @Test
    public void mobilePrefetchAndToken() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AuthClient client = client(2);
        BaseTokenFetcher fetcher = client.createAuthHelper();
        assertTrue(fetcher instanceof MobileTokenFetcher);
        // A second call returns the same fetcher instance.
        assertSame(fetcher, client.createAuthHelper());
        AuthnHelper sso = AuthnHelper.getInstance(ctx);
        // With result code 103000 and a masked securityphone, the prefetch listener receives that
        // number.
        sso.nextResult = new JSONObject().put("resultCode", "103000").put("desc", "true").put("securityphone", "138****0000");
        fetcher.prefetchMobileNumber("a1", new QuickLoginPreMobileListener() {
            public void onGetMobileNumberSuccess(String aid, String number) { out.append("number:").append(number); }
            public void onGetMobileNumberError(String aid, String msg) { out.append("prefetch error"); }
        });
        assertEquals("number:138****0000", out.toString());
        // The stub saw the credentials from AuthConfig.
        assertEquals("app-id", sso.lastAppId);
        assertEquals("app-key", sso.lastAppKey);

        // Clears the prefetch output so the token result is checked on its own.
        out.setLength(0);
        sso.nextResult = new JSONObject().put("resultCode", "103000").put("token", "tk1");
        fetcher.fetchToken(ctx, "unused", "a2", tokens);
        assertEquals("token:tk1", out.toString());
        // A token fetch sets the report scene on the ReportUploader singleton to LocalValidate.
        assertEquals("LocalValidate", ReportUploader.getInstance().params.details.scene);
    }

    @Test
    public void carrierFailureIsReportedToMonitor() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null result from the stub makes the token call fail. The error text carries -1, and
        // the monitor's upload count grows by exactly one.
        AuthnHelper.getInstance(ctx).nextResult = null;
        int before = QuickLoginMonitor.getInstance().uploaded;
        client(2).createAuthHelper().fetchLoginToken("a3", tokens);
        assertTrue(out.toString().startsWith("error:") && out.toString().contains("-1"));
        assertEquals(before + 1, QuickLoginMonitor.getInstance().uploaded);
    }

    @Test
    public void otherCarriersAndUnknownType() {
        // authType 1 gives AltAuthHelper and an unknown type 9 gives null; type 3's helper takes
        // the token field from a successful response body.
        assertTrue(client(1).createAuthHelper() instanceof AltAuthHelper);
        assertEquals(null, client(9).createAuthHelper());
        client(3).createAuthHelper().onRequestSuccess("{\"token\":\"t3\"}", "a4", tokens);
        assertEquals("token:t3", out.toString());
    }
}
