/*
 * Sets up the four protocol items from bundled assets and turns a chosen item into a
 * ProtocolDialog. A dialog's HTML is parsed on the calling thread, then a ShowDialogTask posted to
 * the activity's UI thread builds the window and shows it. Each dialog keeps a reference to this
 * controller, so a dialog closed by its confirm button or back key can call showBaseProtocol to
 * open the base item in accept/reject mode.
 */
package protocol.ui;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import protocol.ui.config.ProtocolItem;
import protocol.ui.config.ProtocolStore;
import protocol.ui.dialog.ProtocolDialog;

/**
 * 协议页面控制器
 */
public class ProtocolController {

    /**
     * Receives the user's choice from the accept/reject dialog; a ProtocolDialog calls one of
     * these at most once and then drops its reference.
     */
    public interface Listener {
        void onReject();

        void onAccept();
    }

    /**
     * Activity
     */
    public final Activity activity;

    /**
     * 协议存储
     */
    public final ProtocolStore store;

    /**
     * 协议监听
     */
    public final Listener listener;

    /**
     * Reads all four asset texts on the calling thread while the controller is being constructed.
     */
    public ProtocolController(Activity activity, Listener listener) {
        this.activity = activity;
        this.store = new ProtocolStore(activity);
        // The base item gets no URL, so findItemByUrl can never return it; it also gets a fallback
        // asset, used when its main asset text is empty.
        this.store.baseItem = new ProtocolItem(ProtocolStore.PROTOCOL_KEY_BASE, 0);
        this.store.baseItem.text = this.store.readAssetText(this.store.context, "unisdk_protocol_base_txt");
        this.store.baseItem.fallbackText = this.store.readAssetText(this.store.context, "unisdk_protocol_base_txt2");
        this.store.licenseItem = new ProtocolItem(ProtocolStore.PROTOCOL_KEY_LICENSE, 0);
        this.store.licenseItem.text = this.store.readAssetText(this.store.context, "unisdk_protocol_license_txt");
        this.store.licenseItem.url = ProtocolStore.PROTOCOL_URL_LICENSE;
        this.store.privacyItem = new ProtocolItem(ProtocolStore.PROTOCOL_KEY_PRIVACY, 0);
        this.store.privacyItem.text = this.store.readAssetText(this.store.context, "unisdk_protocol_privacy_txt");
        this.store.privacyItem.url = ProtocolStore.PROTOCOL_URL_PRIVACY;
        this.store.protectionItem = new ProtocolItem(ProtocolStore.PROTOCOL_KEY_PROTECTION, 0);
        this.store.protectionItem.text = this.store.readAssetText(this.store.context, "unisdk_protocol_minor_protection_txt");
        this.store.protectionItem.url = ProtocolStore.PROTOCOL_URL_MINOR_PROTECTION;
        this.listener = listener;
    }

    /**
     * 根据url查找项目
     *
     * @param url url
     * @return 项目
     */
    public final ProtocolItem findItemByUrl(final String url) {
        // Null or empty input returns null; otherwise the URL must equal an item's url exactly,
        // checked in the order license, privacy, protection.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final ProtocolItem licenseItem = this.store.licenseItem;
        if (licenseItem != null && url.equals(licenseItem.url)) {
            // 用户服务协议
            return licenseItem;
        }
        final ProtocolItem privacyItem = this.store.privacyItem;
        if (privacyItem != null && url.equals(privacyItem.url)) {
            // 隐私政策
            return privacyItem;
        }
        final ProtocolItem protectionItem = this.store.protectionItem;
        if (protectionItem != null && url.equals(protectionItem.url)) {
            // 未成年人保护政策
            return protectionItem;
        }
        return null;
    }

    /**
     * 显示协议对话框
     *
     * @param item            项目
     * @param spaceLineNumber 展示模式
     */
    public void showDialog(final ProtocolItem item, final int spaceLineNumber) {
        // Only building and showing the window is posted to the UI thread; parsing has already
        // happened here, and a null dialog means nothing is posted.
        final ProtocolDialog dialog = createDialog(item);
        if (dialog != null) {
            this.activity.runOnUiThread(new ShowDialogTask(this, dialog, spaceLineNumber));
        }
    }

    /**
     * 创建对话框
     */
    public final ProtocolDialog createDialog(final ProtocolItem item) {
        if (item == null) {
            return null;
        }
        try {
            final String text;
            // Prefers text, then fallbackText; readAssetText gives an empty string for a missing
            // asset, so an item with no usable text yields no dialog.
            if (!TextUtils.isEmpty(item.text)) {
                text = item.text;
            } else if (!TextUtils.isEmpty(item.fallbackText)) {
                text = item.fallbackText;
            } else {
                text = null;
            }
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            System.currentTimeMillis();
            final Spanned content = Html.fromHtml(text);
            // 解析地址
            final URLSpan[] links = content.getSpans(0, content.length(), URLSpan.class);
            // The link spans found in the parsed HTML are handed to the dialog together with the
            // content.
            final ProtocolDialog dialog = new ProtocolDialog(this.activity, item, this, this.listener);
            dialog.content = content;
            dialog.links = links;
            return dialog;
        } catch (final Exception e) {
        }
        // Any exception while parsing or constructing ends here with null, so showDialog then
        // shows nothing.
        return null;
    }

    /**
     * 弹出基础协议
     */
    public void showBaseProtocol() {
        final ProtocolItem baseItem = this.store.baseItem;
        if (baseItem != null) {
            // A new thread does the parsing, and mode 2 makes the dialog show accept and reject
            // buttons rather than a single confirm button.
            new Thread(() -> showDialog(baseItem, 2)).start();
        }
    }


}
