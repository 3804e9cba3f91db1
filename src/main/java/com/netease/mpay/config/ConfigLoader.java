/*
 * Turns stored bytes back into a typed config. loadFromPreference reads a preference entry and
 * hands it to decode, which deserializes a String-to-String map. The subclass-supplied newInstance
 * then builds the object, which fills itself through readFrom. LoadContext carries the Android
 * context and the preference key down into nested loads.
 */
package com.netease.mpay.config;

import android.content.Context;

import com.netease.mpay.Logger;
import com.netease.mpay.data.SerializeUtils;
import com.netease.mpay.widget.StringCodec;

import java.util.HashMap;

public abstract class ConfigLoader<T extends ConfigSerializer> {

    public T loadFromPreference(Context context, String preference, String configKey,
            LoadContext loadContext, boolean forceReturn) {
        byte[] storeKey = StringCodec.decode(configKey);
        byte[] encBytes = SerializeUtils.readPreferenceBytes(storeKey, context, preference);
        T config = decode(encBytes, loadContext, forceReturn);
        Logger.logArgs("load from preference", new Object[]{config});
        return config;
    }

    /**
     * When the bytes are missing, empty or malformed, or decode to an empty map, the result is
     * null if forceReturn is true and a fresh default instance otherwise. Nested list and map
     * decoding passes true, so bad entries are dropped rather than defaulted.
     */
    public T decode(byte[] bytes, LoadContext loadContext, boolean forceReturn) {
        try {
            HashMap<String, String> bytes2obj = null;
            if (null != bytes && bytes.length > 0) {
                HashMap<String, Object> tmp = (HashMap<String, Object>) SerializeUtils.deserialize(bytes);
                bytes2obj = SerializeUtils.castMap(tmp, String.class, String.class);
            }
            if (null != bytes2obj && bytes2obj.size() > 0) {
                T config = newInstance(loadContext);
                config.readFrom(bytes2obj, loadContext);
                return config;
            }
        } catch (ClassCastException | NullPointerException e) {
            Logger.logException(e);
        }

        if (forceReturn) {
            return null;
        }
        return newInstance(loadContext);
    }

    public abstract T newInstance(LoadContext loadContext);

    public static class LoadContext {
        public Context context;
        public String preferenceKey;

        public LoadContext(Context context, String preferenceKey) {
            this.context = context;
            this.preferenceKey = preferenceKey;
        }
    }
}
