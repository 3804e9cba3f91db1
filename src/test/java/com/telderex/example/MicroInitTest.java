package com.telderex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.telderex.config.YiKeConfig;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Init of the SDK: values from the host's Bundle, from manifest meta-data, and a missing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class MicroInitTest extends MicroTestBase {
    @Test
    public void initFromBundle() {
        app.initMicro(settings("{}"));
        assertEquals("app1", GConfig.getAppId());
        assertEquals("42", GConfig.getGID());
        assertEquals(server.url("/config"), GConfig.getAppConfigUrl());
        assertEquals(0, YiKeConfig.getMicroType());
    }

    @Test
    public void emptyValuesComeFromMetaData() {
        Bundle meta = new Bundle();
        for (String k : new String[]{"APP_ID", "BIZ_ID", "ACCESS_KEY", "SECRET", "GAME_GID", "GAME_CONFIG_URL"}) {
            meta.putString("MICRO_" + k, "m_" + k);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        MicroManager.init(app, true);
        assertEquals("m_APP_ID", GConfig.getAppId());
        assertEquals("m_GAME_CONFIG_URL", GConfig.getAppConfigUrl());
        assertTrue(YiKeConfig.isSupportOneInstall());
    }

    @Test
    public void missingRequiredValueThrows() {
        Bundle b = settings("{}");
        b.remove("secret");
        try {
            app.initMicro(b);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("secret"));
        }
    }
}
