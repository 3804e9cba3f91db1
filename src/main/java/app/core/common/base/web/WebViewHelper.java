package app.core.common.base.web;

/** Per-WebView helper state; WebViewEx keeps one. */
public final class WebViewHelper {
}
