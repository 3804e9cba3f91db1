/*
 * Delegates the installed check to WxUtils.isWxInstalled without adding any logic.
 */
package app.util;

/** WeChat on this device (H5 pay opens in it); the check is WxUtils'. */
public final class WechatUtil {
    private WechatUtil() {
    }

    public static boolean isInstalled() {
        return WxUtils.isWxInstalled();
    }
}
