/*
 * Holds the four protocol items that the controller fills and the dialog reads, plus the keys and
 * URLs that identify them. Keys decide whether closing a dialog reopens the base item; URLs let
 * the controller map a link back to an item. Asset text is read whole into one string.
 */
package protocol.ui.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 协议存储
 */
public class ProtocolStore {

    /**
     * The base key is the only key whose dialog does not reopen the base item when closed.
     */
    public static final String PROTOCOL_KEY_BASE = "base";

    public static final String PROTOCOL_KEY_LICENSE = "license";
    public static final String PROTOCOL_URL_LICENSE = "https://protocol.vendor.example/release/latest_v5.json";
    public static final String PROTOCOL_KEY_PRIVACY = "privacy";
    public static final String PROTOCOL_URL_PRIVACY = "https://protocol.vendor.example/release/latest_v90.json";
    public static final String PROTOCOL_KEY_PROTECTION = "protection";
    public static final String PROTOCOL_URL_MINOR_PROTECTION = "https://protocol.vendor.example/release/latest_v106.json";

    /**
     * 上下文
     */
    public Context context;

    /**
     * base
     */
    public ProtocolItem baseItem;

    /**
     * 用户服务协议详情
     */
    public ProtocolItem licenseItem;
    /**
     * 隐私政策详情
     */
    public ProtocolItem privacyItem;
    /**
     * 未成年人保护政策详情
     */
    public ProtocolItem protectionItem;

    public ProtocolStore(final Context context) {
        this.context = context;
        this.context.getSharedPreferences("UniSDK_protocol_new", 0);
    }

    /**
     * 读取资源文本内容
     *
     * @param context   上下文
     * @param assetName 资源名称
     * @return 资源文本内容
     */
    public String readAssetText(final Context context, final String assetName) {
        // Sizes the buffer from available() and decodes with the platform default charset; on
        // IOException the result is an empty string rather than null.
        InputStream open = null;
        try {
            open = context.getAssets().open(assetName);
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            return new String(buffer);
        } catch (final IOException ignored) {
        }
        return "";
    }

}
