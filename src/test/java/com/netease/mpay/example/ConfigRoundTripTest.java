/*
 * Round-trips the SDK's config objects. A ServerConfig goes through ServerConfigStore on the
 * Robolectric application, and ChannelConfig and SecurityConfig go through toBytes and
 * ConfigLoader.decode. The loader helper builds a ConfigLoader whose newInstance hands back the
 * object it was given. Junk bytes check how decode falls back, which depends on its last argument.
 */
package com.netease.mpay.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.netease.mpay.MpaySdk;
import com.netease.mpay.config.ChannelConfig;
import com.netease.mpay.config.ConfigLoader;
import com.netease.mpay.config.ConfigSerializer;
import com.netease.mpay.config.CountryCode;
import com.netease.mpay.config.CountryGroup;
import com.netease.mpay.config.SecurityConfig;
import com.netease.mpay.config.ServerConfig;
import com.netease.mpay.data.store.ServerConfigStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigRoundTripTest {
    /**
     * newInstance ignores its context and always returns the same fresh object.
     */
    private static <T extends ConfigSerializer> ConfigLoader<T> loader(T fresh) {
        return new ConfigLoader<T>() {
            @Override
            public T newInstance(LoadContext loadContext) {
                return fresh;
            }
        };
    }

    @Test
    public void serverConfigRoundTripsThroughPreferences() throws Exception {
        ServerConfig c = new ServerConfig();
        c.version = 5;
        c.structVersion = 9;
        c.uppayPackages = new ArrayList<>(Arrays.asList("a.pay", "b.pay"));
        c.qrcodeRemember = "remember";
        c.depositJson = new JSONObject("{\"point_list\":[6,30]}");
        // Both fields are set as raw JSON. The reads through getPointList and getAasCountryCodes
        // show how they come back after load.
        c.aasCountryCodes = new JSONArray("[[\"86\",\"China\"],[\"1\"]]");
        ServerConfigStore store = new ServerConfigStore(RuntimeEnvironment.getApplication());
        store.save(c);
        ServerConfig r = store.load();
        assertEquals(Arrays.asList("a.pay", "b.pay"), r.uppayPackages);
        assertEquals("remember", r.qrcodeRemember);
        assertEquals(true, r.isSameVersion(5));
        assertArrayEquals(new int[]{6, 30}, r.getPointList());
        // Two rows go in but only one code comes back; the row with a single element is not
        // counted.
        assertEquals(1, r.getAasCountryCodes().size());
        // ursAppeal was never set, and load gives an empty string for it rather than null.
        assertEquals("", r.ursAppeal);
    }

    @Test
    public void channelAndSecurityConfigsRoundTrip() {
        // Cleared first so the decodes below run with no SDK settings set.
        MpaySdk.settings = null;
        CountryCode cn = new CountryCode();
        cn.code = "86";
        cn.name = "China";
        CountryGroup g = new CountryGroup();
        g.groupName = "asia";
        g.countries = new ArrayList<>(Arrays.asList(cn));
        ChannelConfig ch = new ChannelConfig();
        ch.setCurrentGroup(g);
        ChannelConfig chBack = loader(new ChannelConfig()).decode(ch.toBytes(), null, false);
        // The group set as current comes back stored under the key NoSet.
        assertEquals("asia", chBack.groups.get("NoSet").groupName);
        assertEquals("China", chBack.getCurrentGroup().countries.get(0).name);

        SecurityConfig s = new SecurityConfig();
        s.enabledFlag = true;
        s.retryCount = 3;
        s.addItem("host.example");
        SecurityConfig sBack = loader(new SecurityConfig()).decode(s.toBytes(), null, false);
        assertEquals(true, sBack.enabledFlag && sBack.containsItem("host.example"));
        assertEquals(3, sBack.retryCount);
    }

    @Test
    public void unreadableBytesGiveDefaultsOrNull() {
        byte[] junk = {1, 2, 3};
        assertNotNull(loader(new SecurityConfig()).decode(junk, null, false));
        // With false, unreadable bytes still give a default SecurityConfig; with true they give
        // null.
        assertNull(loader(new SecurityConfig()).decode(junk, null, true));
    }
}
