/*
 * Static reply helper whose body returns without using the listener or the message.
 */
package app.enhance.share;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

public final class ShareUtils {

    public static void reply(ShareStruct.ShareListener listener, String message) {}
}
