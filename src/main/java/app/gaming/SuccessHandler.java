/*
 * Stateless shared listener for a successful games-playing report; the response is ignored, while
 * FailureHandler logs failures.
 */
package app.gaming;

import com.netease.android.cloudgame.network.SimpleHttp;

/** Success side of the fire-and-forget games-playing report: nothing to do with the answer. */
public final class SuccessHandler implements SimpleHttp.ResponseListener<SimpleHttp.Response> {
    public static final SuccessHandler INSTANCE = new SuccessHandler();

    @Override
    public void onResponse(SimpleHttp.Response response) {
    }
}
