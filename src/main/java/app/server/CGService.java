/*
 * isTest starts from the system property when the single instance is built; it stays writable, and
 * volatile lets other threads see later changes.
 */
package app.server;

/**
 * The server environment the client's reports go to: the test one when the setting
 * "cloudgame.test" (a system property) is true, else production. ApiPaths holds each one's address.
 */
public final class CGService {
    public static final CGService select = new CGService();

    public volatile boolean isTest = Boolean.getBoolean("cloudgame.test");

    private CGService() {
    }
}
