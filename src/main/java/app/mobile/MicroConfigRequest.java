/*
 * GET request typed to MobileGameInfo. The fragment argument is accepted but not stored.
 */
package app.mobile;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.core.common.model.MobileGameInfo;

public class MicroConfigRequest extends SimpleHttp.GetRequest<MobileGameInfo> {

    public MicroConfigRequest(MobileGamingFragment fragment, String url) {
        super(url);
    }
}
