// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.data.store;

import android.content.Context;

import com.netease.mpay.config.ConfigLoader;
import com.netease.mpay.config.ServerConfig;
import com.netease.mpay.data.SerializeUtils;
import com.netease.mpay.widget.StringCodec;

/** The server config the SDK last received, kept in preferences through com.netease.mpay.config. */
public class ServerConfigStore {
    public static final String PREFERENCE = "mpay_server_config";
    public static final String KEY = StringCodec.encode("server_config".getBytes());
    private final Context context;

    public ServerConfigStore(Context context) {
        this.context = context;
    }

    public ServerConfig load() {
        return new ConfigLoader<ServerConfig>() {
            @Override
            public ServerConfig newInstance(LoadContext loadContext) {
                return new ServerConfig();
            }
        }.loadFromPreference(context, PREFERENCE, KEY, new ConfigLoader.LoadContext(context, PREFERENCE), false);
    }

    public void save(ServerConfig config) {
        SerializeUtils.writePreferenceBytes(StringCodec.decode(KEY), config.toBytes(), context, PREFERENCE);
    }
}
