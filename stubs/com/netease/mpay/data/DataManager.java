// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.mpay.data.config.ClientInfo;
import com.netease.mpay.data.config.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The game's stored users and client info, in preferences. Nobody is stored until a test's own call does it. */
public class DataManager {
    private final SharedPreferences prefs;

    public DataManager(Context context, String gameId) {
        prefs = context.getSharedPreferences("mpay_data_" + gameId, Context.MODE_PRIVATE);
    }

    public UserStore userStore() {
        return new UserStore();
    }

    public ClientInfoStore clientInfoStore() {
        return new ClientInfoStore();
    }

    public class UserStore {
        public UserInfo getUser(String uid) {
            String json = uid == null ? null : prefs.getString("user_" + uid, null);
            return json == null ? null : new Gson().fromJson(json, UserInfo.class);
        }

        public UserInfo getLastUser() {
            return getUser(prefs.getString("last_uid", null));
        }

        public List<UserInfo> getUsersOfType(int type) {
            List<UserInfo> users = new ArrayList<>();
            for (String key : prefs.getAll().keySet()) {
                UserInfo u = key.startsWith("user_") ? getUser(key.substring(5)) : null;
                if (u != null && u.type == type) users.add(u);
            }
            return users;
        }

        public void putUser(UserInfo user) {
            prefs.edit().putString("user_" + user.uid, new Gson().toJson(user)).putString("last_uid", user.uid).apply();
        }
    }

    public class ClientInfoStore {
        public ClientInfo load() {
            ClientInfo info = new ClientInfo();
            info.deviceId = prefs.getString("device_id", null);
            if (info.deviceId == null) {
                info.deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", info.deviceId).apply();
            }
            return info;
        }
    }
}
