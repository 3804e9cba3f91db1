// Stand-in for the GodLike share SDK (no registry serves it): the GodLike app is not installed unless a test sets it; sent requests are recorded.
package com.netease.godlikeshare;

import java.util.List;

/** Pictures given either as encoded bytes or as paths, with an optional text. */
public class GLPictureMessage {
    public List<byte[]> imagesData;
    public List<String> imagesPath;
    public String text;

    public void setImagesData(List<byte[]> data) {
        imagesData = data;
    }

    public void setImagesPath(List<String> paths) {
        imagesPath = paths;
    }

    public void setText(String t) {
        text = t;
    }
}
