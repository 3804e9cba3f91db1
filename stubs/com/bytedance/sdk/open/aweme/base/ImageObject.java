// Stand-in for the Douyin (ByteDance) open SDK, which no registry serves: the members the app calls.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
