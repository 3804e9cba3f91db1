/*
 * A WebView subclass that hosts in-app web pages and connects them to native code through
 * delegateManager and a page-side NCGJsBridge object. The constructor fixes the settings and
 * installs an inner WebClient and ChromeClient. These route navigation, errors, titles, alerts and
 * page-finish events to the delegates. Native code reaches the page by building JavaScript strings
 * and sending them through runJavascript. Per-load state lives in injectState, which runs the
 * inject script once per page, and in pendingPageFinish, which holds back the finish event until
 * content has height. File uploads keep the page's callback in filePathCallback through a
 * permission check and an image picker launch.
 */
package com.netease.android.cloudgame.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.util.AppUtils;
import app.core.ServiceLocator;
import app.mini.MiniResourceManager;
import app.mini.PermissionResult;
import app.log.Logger;
import app.ui.dialog.DialogFactory;
import app.gaming.web.WebViewCallback;
import app.gaming.web.WebViewDelegateManager;
import app.core.common.base.web.WebViewHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import androidx.core.view.ViewCompat;
import common.util.DensityUtil;

public final class WebViewEx extends WebView {
    public final InjectState injectState;
    public final PendingPageFinish pendingPageFinish;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // js文件上传相关
    public ValueCallback<Uri[]> filePathCallback = null;
    public final WebViewHelper helper;
    /**
     * Posted by onResume. The 'resume' alert it raises is confirmed and swallowed in onJsAlert, so
     * it never reaches delegates or a toast. release removes it so it cannot fire after teardown.
     */
    public final Runnable resumeRunnable = () -> runJavascript("alert('resume')");

    // 该机型通过 evaluateJavascript 执行脚本，其余机型通过 loadUrl 执行
    public final boolean useEvaluateJs;

    public WebViewDelegateManager delegateManager;

    public WebViewEx(Context context) {
        super(context);
        injectState = new InjectState();
        pendingPageFinish = new PendingPageFinish();
        helper = new WebViewHelper();
        // True only at API 23 when model, device and manufacturer all match one device. Any
        // mismatch keeps the loadUrl path.
        useEvaluateJs = Build.VERSION.SDK_INT == 23
                && "M2 E".equalsIgnoreCase(Build.MODEL)
                && "M2E".equalsIgnoreCase(Build.DEVICE)
                && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
        delegateManager = new WebViewDelegateManager();

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (getContext() != null) {
            // The cache path is set only when a context exists, but the app cache is enabled
            // either way.
            settings.setAppCachePath(getContext().getCacheDir().toString());
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        String userAgent = settings.getUserAgentString();
        //添加应用标识
        userAgent = DevicesUtils.appendUserAgent(userAgent);

        settings.setUserAgentString(userAgent);
        settings.setSupportZoom(false);

        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());

        // Third-party cookies are allowed for this view only, through the process-wide
        // CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    /** Set up as a page over the running game: a transparent background on a hardware layer. */
    public final void initSettings() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public final void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);

    }

    @Override
    public final void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public final void onResume() {
        super.onResume();
        requestFocus();
        // After 500 ms a 'resume' alert runs in the page. runJavascript drops it if by then the
        // view is detached or the activity is finishing.
        postDelayed(resumeRunnable, 500L);
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    /**
     * Tears down in order: cancel the pending resume alert, blank the page, detach from the
     * parent, clear child views, then destroy. The destroy call is posted to the app handler, not
     * run synchronously.
     */
    public final void release() {
        removeCallbacks(resumeRunnable);

        super.loadUrl("about:blank");
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        removeAllViewsInLayout();
        CGApp.getHandler().post(this::destroy);
    }

    /**
     * Adds rather than replaces, so earlier delegates stay registered.
     */
    public final void setDelegate(WebViewCallback delegate) {
        delegateManager.delegates.add(delegate);
    }

    /**
     * Every native-to-page script in this class passes through here. When the host activity is
     * finishing or the view has no window, it returns silently, so callers get no sign that a
     * script was dropped. Both branches prefix the script with 'javascript:'.
     */
    public final void runJavascript(String js) {
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (useEvaluateJs) {
            super.evaluateJavascript("javascript:" + js, null);
        } else {
            super.loadUrl("javascript:" + js);
        }
    }

    public final SharedState sharedState = new SharedState();

    /** Names of the page data the page may share with the app. */
    public static final class SharedState {
        public final Set<String> whitelist = new HashSet<>();
    }

    /**
     * Same as runJavascript, including its silent drops.
     */
    public final void evaluateJs(String js) {
        runJavascript(js);
    }

    /** Calls window.NCGJsBridge.api('arg1', 'arg2', ...) in the page. */
    public final void callJsBridge(String api, Object... args) {
        // Each argument is turned into a string, has its backslashes and then its single quotes
        // escaped, and is wrapped in single quotes. For api f and args ("it's", 3) the script is
        // window.NCGJsBridge.f('it\'s', '3'). Backslashes go first so the ones added for quotes
        // are not doubled. A null argument becomes 'null', and no arguments give f().
        StringBuilder js = new StringBuilder("window.NCGJsBridge.").append(api).append('(');
        for (int i = 0; i < args.length; i++) {
            String arg = String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'");
            js.append(i > 0 ? ", '" : "'").append(arg).append('\'');
        }
        runJavascript(js.append(')').toString());
    }

    /**
     * Identical to callJsBridge, and the number of arguments is not checked.
     */
    public final void callJsBridgeTwoArgs(String api, Object... args) {
        callJsBridge(api, args);
    }

    public final void callJsBridgeThreeArgs(String api, Object... args) {
        callJsBridge(api, args);
    }

    /**
     * jsapi is inserted as given, and only the data passes through quoteJs.
     */
    public void notifySuccess(String jsapi, String suc_data) {
        runJavascript(String.format(Locale.US, "window.NCGJsBridge.%s('%s')", jsapi, quoteJs(suc_data)));
    }

    public void notifyError(String jsapi, String err_code, String err_msg) {
        runJavascript(String.format(Locale.US, "window.NCGJsBridge.%s('%s','%s')", jsapi, quoteJs(err_code), quoteJs(err_msg)));
    }

    public void notifyCallback(String jsapi, long ncg_callback, String result) {
        // The id is formatted with %d and then quoted, so the page receives a string. For example,
        // id 42 and result ok give window.NCGJsBridge.api('42','ok').
        runJavascript(String.format(Locale.US, "window.NCGJsBridge.%s('%d','%s')", jsapi, ncg_callback, quoteJs(result)));
    }

    public void notifyTypedCallback(String jsapi, String type, String ncg_callback, String result) {
        runJavascript(String.format(Locale.US, "window.NCGJsBridge.%s('%s','%s','%s')", jsapi, quoteJs(type), quoteJs(ncg_callback), quoteJs(result)));
    }

    /**
     * Uses the same escaping as callJsBridge, and a null value becomes the text null.
     */
    private static String quoteJs(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }


    @Override
    public final void invalidate() {
        super.invalidate();
        // 页面结束时内容高度为 0 的，待内容绘制后再通知页面加载完成
        if (pendingPageFinish != null && pendingPageFinish.pending && getContentHeight() > 0) {
            delegateManager.onPageFinished(this, pendingPageFinish.url);
            pendingPageFinish.pending = false;
            pendingPageFinish.url = "";
        }
    }

    /**
     * url holds the page whose finish is waiting. It is reset to empty only in invalidate.
     */
    public class PendingPageFinish {
        public boolean pending = false;
        public String url = "";
    }

    // webview load 刷新控制类
    public static final class InjectState {
        /**
         * Set true by each onPageStarted and held until the inject script has run once for that
         * load.
         */
        public boolean needInject = true;
    }

    public final class WebClient extends WebViewClient {

        /**
         * Opens the url in another app through ACTION_VIEW. This happens only when the view sits
         * in an activity that is not finishing and the url is non-empty. A missing handler is
         * printed and ignored.
         */
        public final void openExternally(String url) {
            if (!(getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) getContext();
            if(!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()){
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Always resends the form data without asking the user.
            resend.sendToTarget();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Re-arms injection for every new load, including one that is stopped just below.
            injectState.needInject = true;
            if (delegateManager.shouldOpenExternally(url)) {
                // Loading stops here, so delegates get no onPageStarted for this url.
                view.stopLoading();
                openExternally(url);
                return;
            } else {
                delegateManager.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // With a positive height, delegates hear at once. With zero height, the url is stored
            // and invalidate delivers it later.
            if (pendingPageFinish != null) {
                if (getContentHeight() > 0) {
                    delegateManager.onPageFinished(WebViewEx.this, url);
                    pendingPageFinish.pending = false;
                } else {
                    pendingPageFinish.pending = true;
                    pendingPageFinish.url = url;
                }
            }
            // Whichever of this and onProgressChanged runs first performs the injection, and the
            // other then sees needInject false. This path covers loads whose progress never passed
            // 25.
            if (injectState.needInject) {
                injectState.needInject = false;
                // 页面加载完成刷新一次
                runJavascript(delegateManager.getInjectScript());
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            delegateManager.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load. It is only logged, and delegates are not
            // told.
            Logger.logError("WebViewUtils", "ssl error: " + error);
            handler.cancel();
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String url = request.getUrl().toString();
            int errCode = -1;
            String errDesc = "";
            // WebResourceError accessors need API 23, so older versions report code -1 and empty
            // text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errCode = error.getErrorCode();
                errDesc = String.valueOf(error.getDescription());
            }
            delegateManager.onReceivedError(view, errCode, errDesc, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context context = view.getContext();
            if (context == null) {
                return false;
            }

            // A payment-app scheme URL is handed to an external app. If that fails, a toast asks
            // the user to install the app. Returning true in both cases keeps the WebView from
            // loading the scheme itself.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                    // 本机未安装微信应用
                    DensityUtil.showToast(R.string.common_please_install_wechat);
                }
                return true;
            }

            if (url.startsWith("alipays://platformapi/startApp?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                    // 本机未安装支付宝应用
                    DensityUtil.showToast(R.string.common_please_install_alipay);
                }
                return true;
            }
            // sms: links open a compose screen through ACTION_SENDTO, and failures are only
            // logged.
            if (url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return true;
            }
            // The checks run in order: external open, intercept, delegate override. The first that
            // returns true stops the WebView from loading the url.
            if (delegateManager.shouldOpenExternally(url)) {
                openExternally(url);
                return true;
            }
            if (delegateManager.shouldInterceptUrl(url)) {
                return true;
            }
            if (delegateManager.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            // Only urls that no check claimed reach the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public final class ChromeClient extends WebChromeClient {

        @Override
        public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
            // The page's callback is kept for onPermissionResult. Returning true tells the WebView
            // the chooser is handled here, so the callback must still be answered later.
            filePathCallback = filePath;

            // The second argument shows a dialog whose buttons either resolve the stub with TRUE
            // or reject it. The third argument passes the outcome to onPermissionResult.
            ServiceLocator.getService(MiniResourceManager.class).loadResource(Manifest.permission.READ_EXTERNAL_STORAGE,
                    (stub) -> {
                        // Casts the context to Activity, so this path requires the view to have
                        // been created with an activity context.
                        Activity activity = (Activity) getContext();
                        DialogFactory.instance.createDialog(activity, R.string.common_permission_read_storage_title, R.string.common_permission_read_storage_request_tip, dialogView -> stub.resolve(Boolean.TRUE), dialogView -> stub.reject(null)).show();
                    },
                    (result) -> onPermissionResult(result),
                    AppUtils.getActivity(view));
            return true;
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {
            if (view == null) {
                return;
            }
            // Injects early, once progress passes 25 percent and before onPageFinished, and only
            // once per load.
            if (progress > 25 && injectState.needInject) {
                injectState.needInject = false;
                runJavascript(delegateManager.getInjectScript());
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Runs on the UI thread, and only when the view is hosted in an activity. Otherwise
            // the request is left unanswered.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> {
                    // A page gets no camera or microphone: nothing checks its origin or asks the user.
                    request.deny();
                });
            }
        }

        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.logInfo("WebViewEx", "H5", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
            // Returning true suppresses the default console output. Messages go to Logger with
            // their source and line instead.
            return true;
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming first lets the page's alert() return at once, since no dialog is shown.
            // The 'resume' alert from onResume ends here.
            result.confirm();
            if ("resume".equals(message)) {
                return true;
            }

            // Delegates get the message on the UI queue, and it is shown as a toast only if none
            // of them consumes it.
            post(() -> {
                if (!delegateManager.onJsAlert(message)) {
                    DensityUtil.showToast(message);
                }
            });

            return true;
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            delegateManager.onReceivedTitle(view, title);
        }

        public void onPermissionResult(PermissionResult result) {
            // On denial the page gets an empty Uri array. The callback is then cleared so it is
            // not answered twice.
            if (!result.isGranted()) {
                // 没有权限
                DensityUtil.showToast(R.string.common_read_image_no_permission);
                Uri[] uris = new Uri[0];
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(uris);
                }
                filePathCallback = null;
                return;
            }
            try {
                // 调用相册
                Intent intent = new Intent("android.intent.action.PICK", null);
                Activity activity = (Activity) getContext();
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Launches the image picker with request code 10000, and filePathCallback stays
                // set after a successful launch. Any exception answers with an empty array, as on
                // denial.
                activity.startActivityForResult(intent, 10000);
            } catch (Exception e) {
                Logger.logException(e);
                Uri[] uris = new Uri[0];
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(uris);
                }
                filePathCallback = null;
            }
        }
    }
}
