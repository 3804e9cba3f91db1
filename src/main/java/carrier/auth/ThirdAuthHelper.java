/*
 * Reorders the arguments to appId then appKey for the parent constructor and always turns debug
 * off.
 */
package carrier.auth;

import android.content.Context;

/** The third carrier's fetcher: same HTTP token path as AltAuthHelper, constructed with appId first. */
public class ThirdAuthHelper extends AltAuthHelper {
    public ThirdAuthHelper(Context context, String appId, String appKey) {
        super(context, appKey, appId, false);
    }
}
