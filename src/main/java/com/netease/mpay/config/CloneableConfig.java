/*
 * Base for configs that can be duplicated. cloneConfig makes a shallow field copy through
 * Object.clone and returns null if cloning fails, so subclasses' copy must replace shared mutable
 * fields itself. copyMap returns a new HashMap with the same entries, or null for null input.
 */
package com.netease.mpay.config;

import com.netease.mpay.Logger;

import java.util.HashMap;

public abstract class CloneableConfig extends ConfigSerializer implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public abstract CloneableConfig copy();

    public CloneableConfig cloneConfig() {
        CloneableConfig c = null;
        try {
            c = (CloneableConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
        }
        return c;
    }

    public static HashMap<String, String> copyMap(HashMap<String, String> map) {
        HashMap<String, String> copy = null;
        if (null != map) {
            copy = new HashMap<>(map);
        }
        return copy;
    }
}
