// Stand-in for the GodLike share SDK (no registry serves it): the GodLike app is not installed unless a test sets it; sent requests are recorded.
package com.netease.godlikeshare;

public class GLWebpageMessage {
    public String webpageUrl;
    public String title;
    public String description;
    public String content;
    public byte[] thumbData;
}
