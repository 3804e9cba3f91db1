/*
 * Plain holder for one protocol: a key, its HTML text, an optional fallback text and a URL.
 */
package protocol.ui.config;

public class ProtocolItem {

    public String key;

    /**
     * 协议内容
     */
    public String text;

    /**
     * 协议地址
     */
    public String url;

    /**
     * 协议后备内容
     */
    public String fallbackText;

    public ProtocolItem(final String key, final int flags) {
        this.key = key;
    }

}
