/*
 * A failure listener that shows the key-mapping save-failed toast whatever the code and message,
 * shared through one instance.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.network.SimpleHttp;

import common.util.DensityUtil;

public final class SaveFailListener implements SimpleHttp.FailListener {

    @Override
    public final void onFail(int code, String msg) {
        DensityUtil.showToast(R.string.gaming_key_mapping_save_fail);
    }

    public static final SaveFailListener INSTANCE = new SaveFailListener();

    /**
     * Private, so INSTANCE is the only object.
     */
    private SaveFailListener() {
    }

}
