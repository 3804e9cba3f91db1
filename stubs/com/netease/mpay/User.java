// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import com.netease.mpay.data.config.UserInfo;

public class User {
    public String uid;
    public String token;
    public String session;
    public boolean guest;

    public User(UserInfo info) {
        uid = info.uid;
        token = info.token;
        session = info.session;
        guest = info.type == UserInfo.TYPE_GUEST;
    }
}
