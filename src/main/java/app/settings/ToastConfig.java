/*
 * One shared instance; each getter reads the current server value at call time, with nothing
 * cached.
 */
package app.settings;

import com.netease.android.cloudgame.config.CustomizeSettings;

/** Server-set toast texts shown after a reconnect ("toast_msg" settings group); empty: none. */
public final class ToastConfig {
    public static final ToastConfig instance = new ToastConfig();

    public String getReconnectSuccessText() {
        return CustomizeSettings.INSTANCE.getStringOrDefault("toast_msg", "reconnect_success", "");
    }

    /**
     * Same group as the reconnect text, under its own key.
     */
    public String getWifiChangeText() {
        return CustomizeSettings.INSTANCE.getStringOrDefault("toast_msg", "wifi_change", "");
    }
}
