/*
 * Data types for the share flow: a request parsed from JSON, the result reported back, listener
 * interfaces, and an abstract base whose subclasses prepare channels and share to one of them.
 * ShareRequest.fromJson builds a request, and isValid decides whether it can be shared. A request
 * is shared either directly to one named channel, under content rules that depend on its type, or
 * through a channel list. Results travel back as ShareResult objects whose toString gives JSON.
 */
package com.netease.android.cloudgame.enhance.share;

import android.text.TextUtils;

import app.log.Logger2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareStruct {

    /** Builds the channel list offered for the request. */
    public abstract void prepareChannels(ShareRequest request);

    /** True when the channel's SDK will report the result later through the listener. */
    public abstract boolean shareToChannel(android.app.Activity activity, String channel, ShareListener callback);

    /**
     * Cancel result with empty channel and error strings.
     */
    public static ShareResult cancelResult() {
        return new ShareResult("cancel", "", "");
    }

    public interface ShareListener {
        void onResult(ShareStruct.ShareResult result);

        void onError(String err);
    }

    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onError(int code, String err);
    }

    public interface DataCallback {
        void onData(final byte[] data);
    }

    public static final class ShareResult {
        public String channel;
        public String result;
        public String error;

        /**
         * @param result  OK,cancel,error
         * @param channel 分享渠道
         * @param err     错误信息
         */
        public ShareResult(String result, String channel, String err) {
            this.channel = channel;
            this.result = result;
            this.error = err;
        }

        @Override
        public String toString() {
            // Builds JSON with the keys channel, result and error. JSONObject.put removes a key
            // whose value is null, so a null field is left out of the output.
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                json.put("channel", channel);
                json.put("result", result);
                json.put("error", error);
            } catch (org.json.JSONException e) {
                // 不会遇到此类异常
            }
            return json.toString();
        }
    }

    public static final class ShareConfig {
        public String channel;
        public String text;
        public int count;

        public ShareConfig(String channel, String text, int count) {
            this.channel = channel;
            this.text = text;
            this.count = count;
        }
    }

    /**
     * type starts as TYPE_HTML when a request is built with new.
     */
    public static final class ShareRequest implements Serializable {
        public String[] channel;
        public String directChannel;
        public String title;
        public String description; // 分享的 描述
        public String text;
        public String icon; // 分享的 缩略图
        public String url; // 跳转的url
        public String poster; // 分享的 图片
        public int type = TYPE_HTML;
        public String copyToast; // 复制成功的提示 toast
        public String video;
        public String tag;

        private static final int TYPE_HTML = 1; // 分享HTML
        private static final int TYPE_IMAGE = 2; // 分享图片
        private static final int TYPE_VIDEO = 3; // 分享视频
        private static final int TYPE_MINI_PROGRAM = 4; // 分享小程序
        private static final int TYPE_TEXT = 5; // 分享文本

        /**
         * Returns null only for a null or empty string. If the string is not valid JSON, the
         * exception is logged and a request with every field null and type HTML is returned.
         */
        public static ShareRequest fromJson(String strData) {
            if (TextUtils.isEmpty(strData)) {
                return null;
            }
            ShareRequest request = new ShareRequest();
            try {
                JSONObject json = new JSONObject(strData);

                // A missing channel array leaves channel null; entries that are not strings are
                // turned into their string form.
                JSONArray array = json.optJSONArray("channel");
                if (array == null) {
                    request.channel = null;
                } else {
                    String[] channel = new String[array.length()];
                    for (int i = 0; i < channel.length; i++) {
                        channel[i] = array.optString(i, "");
                    }
                    request.channel = channel;
                }

                // Keys that are missing leave their fields null.
                request.directChannel = json.optString("direct_channel", null);
                request.title = json.optString("title", null);
                request.text = json.optString("text", null);
                // 分享的 描述
                request.description = json.optString("desc", null);
                // fallback to text
                if (TextUtils.isEmpty(request.description)) {
                    request.description = request.text;
                }
                // 分享的 缩略图
                request.icon = json.optString("icon", null);
                request.url = json.optString("url", null);
                // 分享的 图片
                request.poster = json.optString("poster", null);
                // type falls back to 1 (HTML) when the key is missing or not numeric.
                request.type = json.optInt("type", 1);
                request.copyToast = json.optString("copyToast", null);
                request.video = json.optString("video", null);
                request.text = json.optString("text", null);
                request.tag = json.optString("tag", null);
            } catch (JSONException e) {
                Logger2.logException("ShareImpl", e);
            }
            return request;
        }

        public ShareRequest setImage() {
            type = TYPE_IMAGE;
            return this;
        }

        public boolean isHtml() {
            return type == TYPE_HTML;
        }

        public boolean isImage() {
            return type == TYPE_IMAGE;
        }

        public boolean isText() {
            return type == TYPE_TEXT;
        }

        public boolean isVideo() {
            return type == TYPE_VIDEO;
        }

        public boolean isMiniProgram() {
            return type == TYPE_MINI_PROGRAM;
        }

        public String getPosterUrl() {
            // Uses poster, falling back to icon when poster is null or empty.
            return TextUtils.isEmpty(poster) ? icon : poster;
        }

        public boolean isDirectShare() {
            return !TextUtils.isEmpty(directChannel);
        }

        /**
         * A direct share needs a known channel and content that fits its type. Without a direct
         * channel, a non-empty channel list, a title and a url are all required.
         */
        public boolean isValid() {
            if (isDirectShare()) {
                // The direct channel must be one of six names; any other name is logged and
                // rejected.
                if (!"WXSession".equals(directChannel) && !"WXTimeline".equals(directChannel)
                        && !"QQZone".equals(directChannel) && !"QQSession".equals(directChannel)
                        && !"WBTimeline".equals(directChannel)
                        && !"DouYin".equals(directChannel)) {
                    Logger2.error("isDirectShare not support channel", directChannel);
                    return false;
                }

                if (isHtml()) {
                    // An HTML share needs a url and is refused for DouYin.
                    return !TextUtils.isEmpty(url) && !"DouYin".equals(directChannel);
                }
                if (isImage()) {
                    return !TextUtils.isEmpty(poster) || !TextUtils.isEmpty(icon);
                }
                if (isVideo()) {
                    // Video needs a video and one of WXSession, WXTimeline, WBTimeline or DouYin;
                    // for example QQSession with type 3 fails.
                    return ("WXSession".equals(directChannel) || "WXTimeline".equals(directChannel)
                            || "WBTimeline".equals(directChannel)
                            || "DouYin".equals(directChannel))
                            && !TextUtils.isEmpty(video);
                }
                if (isText()) {
                    // Text needs text and a WX or WB channel; QQ and DouYin are refused.
                    return ("WXSession".equals(directChannel) || "WXTimeline".equals(directChannel) || "WBTimeline".equals(directChannel))
                            && !TextUtils.isEmpty(text);
                }
                if (isMiniProgram()) {
                    if ("DouYin".equals(directChannel)) {
                        // A mini program is accepted only on DouYin, and it needs a url plus at
                        // least one of video, poster or icon.
                        return (!TextUtils.isEmpty(video) || !TextUtils.isEmpty(poster) || !TextUtils.isEmpty(icon)) && !TextUtils.isEmpty(url);
                    }
                    return false;
                }
                return false;
            }

            return !(channel == null || channel.length <= 0)
                    && !TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(url);
        }

        /**
         * Builds a new request from these fields. The channel array is shared rather than cloned,
         * and directChannel and tag are not carried over, so isDirectShare is false on the copy.
         */
        public final ShareRequest copy() {
            ShareRequest shareRequest = new ShareRequest();
            shareRequest.channel = this.channel;
            shareRequest.title = this.title;
            shareRequest.description = this.description;
            shareRequest.text = this.text;
            shareRequest.icon = this.icon;
            shareRequest.url = this.url;
            shareRequest.poster = this.poster;
            shareRequest.type = this.type;
            shareRequest.copyToast = this.copyToast;
            shareRequest.video = this.video;
            return shareRequest;
        }
    }
}
