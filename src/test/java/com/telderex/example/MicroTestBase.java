/*
 * Shared setup for the example tests. Each test gets a fresh stub config server and the
 * Robolectric application cast to ExampleApp, which needs @Config(application = ExampleApp.class)
 * on the subclass. settings publishes the config JSON and builds the host Bundle. openGame builds
 * GameActivity and waits for its fetched config, and waitFor polls any condition while running the
 * main looper.
 */
package com.telderex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.telderex.config.YiKeConfig;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GamePresenterImpl;
import com.telderex.stub.MicroConfigServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The example host with its config server; helpers to open the game screen and wait on it. */
public abstract class MicroTestBase {
    protected MicroConfigServer server;
    protected ExampleApp app;

    @Before
    public void startServer() throws Exception {
        server = new MicroConfigServer();
        app = (ExampleApp) RuntimeEnvironment.getApplication();
        // Resets the static micro type so one test's value does not carry into the next.
        YiKeConfig.setMicroType(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The JSON goes to /config on the stub server, and the Bundle's configUrl points there.
     */
    protected Bundle settings(String configJson) {
        server.put("/config", configJson.getBytes());
        Bundle b = new Bundle();
        b.putString("appId", "app1");
        b.putString("bizId", "biz1");
        b.putString("accessKey", "key1");
        b.putString("secret", "secret1");
        b.putString("gid", "42");
        b.putString("configUrl", server.url("/config"));
        b.putString("orientation", "landscape");
        return b;
    }

    protected GameActivity openGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game counts as ready once the presenter holds the app config fetched from configUrl.
        waitFor(() -> ((GamePresenterImpl) activity.mGameFragment.presenter).appConfig != null);
        return activity;
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms and then idling the main looper, so about 5
     * seconds in all. A condition that is already true returns at once without idling. One still
     * false at the end throws AssertionError "timed out".
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
