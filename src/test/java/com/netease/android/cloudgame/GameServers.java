/*
 * A JUnit rule that starts the local gateway and API servers before each test and stops both after
 * it. Before the play routes are registered, the API server is linked to the gateway. The shared
 * SimpleHttp instance gets an authorization header, which after() does not reset.
 */
package com.netease.android.cloudgame;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.GatewayServer;
import com.netease.android.cloudgame.stub.PlayRoutes;

import org.junit.rules.ExternalResource;

/** The stand-in game gateway and API server (with the play routes; its tickets name the gateway) for one test, stopped after it. */
public class GameServers extends ExternalResource {
    public GatewayServer gateway;
    public ApiServer api;

    @Override
    protected void before() throws Exception {
        gateway = GatewayServer.launch();
        api = ApiServer.start();
        api.gateway = gateway;
        PlayRoutes.register(api);
        // A game runs for a logged-in player: the API calls carry the token the stand-in's login gave out.
        SimpleHttp.get().headers = java.util.Collections.singletonMap("Authorization", "Bearer t_u1");
    }

    @Override
    protected void after() {
        try {
            // Waits up to 500 ms for the gateway to stop. If the wait is interrupted, the thread's
            // interrupt flag is restored and the API server is still stopped.
            gateway.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        api.stop();
    }
}
