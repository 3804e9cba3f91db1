/*
 * A success listener that ignores the response; upsertSelection uses it for the selection request.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class EmptySelectListener implements SimpleHttp.SuccessListener<SimpleHttp.Response> {

    @Override
    public final void onSuccess(SimpleHttp.Response response) {
    }

    public static  final EmptySelectListener INSTANCE = new EmptySelectListener();

    /**
     * The private constructor keeps INSTANCE the sole object.
     */
    private EmptySelectListener() {
    }
}
