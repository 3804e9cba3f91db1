/*
 * Builds the enqueue socket message for a game session. The constructor fixes the game code,
 * region, encoder list and resolution, and queuePosition may be set afterwards. toString assembles
 * id, op and a data object. It reads the device decoder and the APP_CHANNEL, UNI_UDID and
 * CLOUD_INIT config values from MiniPlatformManager at serialization time, so they reflect the
 * moment the request is written, not when it was built.
 */
package app.push.model;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.core.ServiceLocator;
import app.base.service.export.data.QueuePosition;
import app.base.service.export.data.SocketRequest;
import app.mini.MiniPlatformManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EnqueueRequest extends SocketRequest {

    public final String gameCode;
    public final String region;
    public final String encoders;
    public final int width;
    public final int height;
    /**
     * Optional and mutable; when it holds an index, toString sends that index as queue_p_index
     * inside extra.
     */
    public QueuePosition queuePosition;

    public EnqueueRequest(String gameCode, String region, String encoders, int width, int height) {
        super("enqueue");
        this.gameCode = gameCode;
        this.region = region;
        this.encoders = encoders;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        // A JSONException ends the filling early, and the partly built object is still serialized.
        try {
            obj.put("id", id);
            obj.put("op", op);
            data.put("game_code", gameCode);
            data.put("region", region);
            data.put("encoders", encoders);
            data.put("width", width);
            data.put("height", height);
            // Decoder info comes from the device at call time, not from the constructor.
            data.put("apk_decoder", DevicesUtils.getApkDecoder());

            JSONObject extra = new JSONObject();
            extra.put("app_channel", ServiceLocator.getService(MiniPlatformManager.class).getConfig(ConfigKey.APP_CHANNEL));
            extra.put("uni_udid", ServiceLocator.getService(MiniPlatformManager.class).getConfig(ConfigKey.UNI_UDID));
            // cloud_init is sent only when the login implementation is UNI_SDK.
            if (ServiceLocator.getService(MiniPlatformManager.class).getLoginImpl() == LoginImpl.UNI_SDK) {
                extra.put("cloud_init", ServiceLocator.getService(MiniPlatformManager.class).getConfig(ConfigKey.CLOUD_INIT));
            }
            // Only regions whose name starts with "ali" get dpi and resolution; region must be
            // non-null here.
            if (region.startsWith("ali")) {
                extra.put("dpi", DevicesUtils.getDpi(CGApp.getAppContext()));
                extra.put("resolution", DevicesUtils.getResolution(CGApp.getAppContext()));
            }
            // Both the position and its index must be non-null, or the key is left out.
            if (queuePosition != null && queuePosition.index != null) {
                extra.put("queue_p_index", queuePosition.index);
            }
            data.put("extra", extra);

            obj.put("data", data);
        } catch (JSONException e) {

        }
        return obj.toString();
    }
}
