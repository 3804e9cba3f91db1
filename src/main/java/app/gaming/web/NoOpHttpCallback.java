/*
 * Shared SimpleHttp failure callback that ignores every failure; ResultRequest uses INSTANCE, so
 * failed requests do nothing.
 */
package app.gaming.web;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoOpHttpCallback implements SimpleHttp.FailCallback
{
    public static final NoOpHttpCallback INSTANCE = new NoOpHttpCallback();

    private NoOpHttpCallback() {}

    @Override
    public final void onFail(int statusCode, String error) {
    }
}
