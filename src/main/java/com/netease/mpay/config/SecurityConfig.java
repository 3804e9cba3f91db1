/*
 * Holds a string whitelist together with two flags, a token and a retry count, persisted under
 * keys "0" to "4". Booleans are stored as "1" or "0" so that removeBoolean reads them back
 * correctly. containsItem and addItem work on the list in place. copy returns a clone with its own
 * whitelist list, so adding to the copy leaves the original unchanged.
 */
package com.netease.mpay.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SecurityConfig extends CloneableConfig {

    public int retryCount = 0;
    public boolean enabledFlag = false;
    public String token = null;
    public boolean secondFlag = false;
    public ArrayList<String> whitelist = new ArrayList<String>();

    @Override
    public void writeTo(HashMap<String, String> bytes) {
        if (null != whitelist) {
            putStringList(bytes, "0", whitelist, Encoding.typeA);
        }
        bytes.put("1", enabledFlag ? "1" : "0");
        bytes.put("2", secondFlag ? "1" : "0");
        bytes.put("3", token);
        putInt(bytes, "4", retryCount);
    }

    @Override
    public void readFrom(HashMap<String, String> bytes, ConfigLoader.LoadContext context) {
        // removeStringList always returns a list, so the whitelist is non-null after readFrom even
        // when nothing was stored.
        whitelist = removeStringList(bytes, "0", Encoding.typeA);
        enabledFlag = removeBoolean(bytes, "1", false);
        secondFlag = removeBoolean(bytes, "2", false);
        token = bytes.remove("3");
        retryCount = removeInt(bytes, "4", 0);
    }

    public boolean containsItem(String item) {
        for (String w : whitelist) {
            if (TextUtils.equals(w, item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CloneableConfig copy() {
        SecurityConfig c = (SecurityConfig) this.cloneConfig();
        if (null != c && null != whitelist) {
            c.whitelist = new ArrayList<>(whitelist);
        }
        return c;
    }

    public void addItem(String item) {
        whitelist.add(item);
    }
}
