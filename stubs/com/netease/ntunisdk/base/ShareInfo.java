// Stand-in for the UniSDK host base (proprietary), which loads channel plug-ins such as SdkGl.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

/** What the host asks a channel to share; type is one of TYPE_TEXT_ONLY, TYPE_IMAGE, TYPE_MUSIC, TYPE_VIDEO, TYPE_LINK. */
public class ShareInfo {
    private String type, text, title, desc, link, image, musicUrl, videoUrl;
    private Bitmap shareThumb, shareBitmap;
    private int shareChannel;

    public String getType() { return type; }
    public void setType(String v) { type = v; }
    public String getText() { return text; }
    public void setText(String v) { text = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getDesc() { return desc; }
    public void setDesc(String v) { desc = v; }
    public String getLink() { return link; }
    public void setLink(String v) { link = v; }
    public String getImage() { return image; }
    public void setImage(String v) { image = v; }
    public String getMusicUrl() { return musicUrl; }
    public String getVideoUrl() { return videoUrl; }
    public Bitmap getShareThumb() { return shareThumb; }
    public void setShareThumb(Bitmap v) { shareThumb = v; }
    public Bitmap getShareBitmap() { return shareBitmap; }
    public void setShareBitmap(Bitmap v) { shareBitmap = v; }
    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int v) { shareChannel = v; }

    @Override
    public String toString() {
        return "ShareInfo{type=" + type + ", title=" + title + ", link=" + link + ", channel=" + shareChannel + "}";
    }
}
