/*
 * Asynchronous source of the app config; each load answers through ConfigCallback with either a
 * config or an error message.
 */
package com.telderex.micro.launch;

/** Data of the game screen: the app config from the config server. */
public interface GameModel {
    interface ConfigCallback {
        void onConfig(AppConfig config);

        void onError(String message);
    }

    void loadConfig(String url, ConfigCallback callback);
}
