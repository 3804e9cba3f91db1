/*
 * A success listener that ignores the response, shared through a single instance.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class EmptyResponseListener implements SimpleHttp.SuccessListener<SimpleHttp.Response> {

    @Override
    public final void onSuccess(SimpleHttp.Response response) {
    }

    public static final EmptyResponseListener INSTANCE = new EmptyResponseListener();

    /**
     * Private, so INSTANCE is the only object.
     */
    private EmptyResponseListener() {
    }
}
