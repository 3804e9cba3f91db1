/*
 * Keeps one CountryGroup per sales channel, keyed by the channel name from the global SDK
 * settings. getCurrentGroup and setCurrentGroup resolve the key through getCurrentChannel at call
 * time, so they act on whichever channel is configured then. The map is stored as typeB-encoded
 * entries, and readFrom replaces it wholesale.
 */
package com.netease.mpay.config;

import android.text.TextUtils;

import com.netease.mpay.MpaySdk;
import com.netease.mpay.SdkSettings;

import java.util.HashMap;

public class ChannelConfig extends ConfigSerializer {
    public HashMap<String, CountryGroup> groups = new HashMap<>();

    /**
     * Missing settings or an empty channel both fall back to "NoSet", so these cases share one map
     * slot.
     */
    public static String getCurrentChannel() {
        SdkSettings settings = MpaySdk.settings;
        if (null == settings) {
            return "NoSet";
        }
        String channel = settings.getChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = "NoSet";
        }
        return channel;
    }

    // nullable
    public CountryGroup getCurrentGroup() {
        return null != groups ? groups.get(getCurrentChannel()) : null;
    }

    public void setCurrentGroup(CountryGroup grp) {
        if (null != grp) {
            groups.put(getCurrentChannel(), grp);
        }
    }

    @Override
    public void writeTo(HashMap<String, String> bytes) {
        putMapValues(bytes, groups, Encoding.typeB);
    }

    @Override
    public void readFrom(HashMap<String, String> bytes, ConfigLoader.LoadContext context) {
        groups = decodeMapValues(bytes, Encoding.typeB, new ConfigLoader() {
            @Override
            public ConfigSerializer newInstance(ConfigLoader.LoadContext context) {
                return new CountryGroup();
            }
        }, context);
    }
}
