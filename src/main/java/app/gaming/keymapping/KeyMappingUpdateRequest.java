/*
 * Wraps a PUT carrying a JSON key-mapping body, pointing the base request's body and callbacks at
 * the values passed in.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

public class KeyMappingUpdateRequest extends SimpleHttp.PutRequest<KeyMappingResponse> {

    public final String body;
    public final SimpleHttp.FailListener errorListener;
    public final SimpleHttp.SuccessListener successListener;

    public KeyMappingUpdateRequest(KeyMappingManager keyMappingManager, String url, String body, SimpleHttp.FailListener errorListener, SimpleHttp.SuccessListener successListener) {
        super(url);
        this.body = body;
        this.errorListener = errorListener;
        this.successListener = successListener;

        // SimpleHttp sends jsonBody and calls failCallback and successCallback from the base
        // request; the public fields above hold the same values.
        this.jsonBody = body;
        this.failCallback = errorListener;
        this.successCallback = successListener;
    }

}
