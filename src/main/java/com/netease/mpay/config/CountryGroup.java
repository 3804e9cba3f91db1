/*
 * A named group of CountryCode entries. The name goes under "0", and the countries under "1" as
 * one typeB-encoded list of serialized CountryCode maps. readFrom rebuilds that list through an
 * inline loader that drops unreadable entries.
 */
package com.netease.mpay.config;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryGroup extends ConfigSerializer {
    public String groupName;
    public ArrayList<CountryCode> countries;

    @Override
    public void writeTo(HashMap<String, String> bytes) {
        bytes.put("0", groupName);
        putStringList(bytes, "1", countries, Encoding.typeB);
    }

    @Override
    public void readFrom(HashMap<String, String> bytes, ConfigLoader.LoadContext context) {
        groupName = bytes.remove("0");
        countries = removeList(bytes, "1", Encoding.typeB, new ConfigLoader(){
            @Override
            public ConfigSerializer newInstance(ConfigLoader.LoadContext context) {
                return new CountryCode();
            }
        }, context);
    }
}
