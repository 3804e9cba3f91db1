/*
 * Holds one code and name pair, written under keys "0" and "1" and removed from the map under the
 * same keys when read back.
 */
package com.netease.mpay.config;

import java.util.HashMap;

public class CountryCode extends ConfigSerializer {
    public String code;
    public String name;

    @Override
    public void writeTo(HashMap<String, String> bytes) {
        bytes.put("0", code);
        bytes.put("1", name);
    }

    @Override
    public void readFrom(HashMap<String, String> bytes, ConfigLoader.LoadContext context) {
        code = bytes.remove("0");
        name = bytes.remove("1");
    }
}
