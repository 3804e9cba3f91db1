/*
 * Holds the parameters that start or resume a cloud gaming session and turns them into
 * authentication payloads. A request is built from a launch JSON object by create(JSONObject,
 * boolean) or from a user-info response by get. update can later replace its gateway. isValid and
 * isReady check it, and getAuth or getMobileAuth copy its fields into AuthData or MobileAuthData.
 */
package com.netease.android.cloudgame.gaming.core;

import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.ws.data.AuthData;
import com.netease.android.cloudgame.gaming.ws.data.MobileAuthData;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.gaming.StateTracker;
import app.push.PushSettings;

import java.io.Serializable;

import org.json.JSONObject;

public final class RuntimeRequest implements Serializable {

    public String userId;

    public String token;

    public String encrypt;

    public String socketUrl;

    public String gameCode;

    public String quality;

    public long bandwidth;

    public int width;

    public int height;

    public int ticketWidth;

    public int ticketHeight;

    public String region;

    public String regionName;

    public String liveTicket;

    public boolean free;

    public boolean isPort;

    public int preferNetworkOperator = -1;

    public boolean pc;

    public boolean onlyGamePad = false;

    public int remoteIdx = 0;

    /**
     * A null json returns a request with every field at its default, pc included. Quality is
     * adjusted against the requested height, and a missing or non-positive bandwidth falls back to
     * the launcher default.
     */
    public static RuntimeRequest create(JSONObject json, boolean pc) {
        final RuntimeRequest request = new RuntimeRequest();
        if (json != null) {
            request.gameCode = json.optString("gamecode");
            request.userId = json.optString("uid");
            request.token = json.optString("token");
            request.encrypt = json.optString("eid");
            request.socketUrl = json.optString("gateway");
            request.quality = StateTracker.adjustQuality(json.optString("quality"), json.optInt("height"));
            request.bandwidth = json.optLong("bandwidth");
            if (request.bandwidth <= 0)
                request.bandwidth = app.gaming.session.launcher.LauncherPrefs.getDefaultBandwidth();
            request.width = json.optInt("width");
            request.height = json.optInt("height");
            request.region = json.optString("region");
            request.regionName = json.optString("region_name");
            request.free = json.optBoolean("free", false);
            request.isPort = json.optBoolean("isPort", false);
            request.pc = pc;
        }
        return request;
    }

    /**
     * Returns null when no game is playing. Credentials come from PushSettings, quality is fixed
     * at "high", and a missing resolution gives 1280x720. lastWidth is also 1280 when there is no
     * last resolution, so isSwitchFromOtherClient then returns true. pc is true for any game type
     * other than "mobile" or "cloud-mobile".
     */
    public static RuntimeRequest get(UserInfoResponse infoResponse) {
        if (infoResponse.GamePlaying == null) {
            return null;
        }
        final PushSettings settings = PushSettings.getInstance();
        final RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = infoResponse.GamePlaying.gameCode;
        request.userId = settings.getUid();
        request.token = settings.getToken();
        request.encrypt = settings.getAuthKey();
        request.socketUrl = infoResponse.gatewayUrl;
        request.quality = "high";
        request.width = infoResponse.GamePlaying.resolution == null ? 1280 : infoResponse.GamePlaying.resolution.width;
        request.height = infoResponse.GamePlaying.resolution == null ? 720 : infoResponse.GamePlaying.resolution.height;
        request.region = infoResponse.GamePlaying.region;
        request.regionName = infoResponse.GamePlaying.regionName;
        request.lastWidth = infoResponse.GamePlaying.lastResolution != null ? infoResponse.GamePlaying.lastResolution.width : 1280;
        request.pc = !("mobile".equals(infoResponse.GamePlaying.gameType) || "cloud-mobile".equals(infoResponse.GamePlaying.gameType));
        return request;
    }

    public int lastWidth = 0;

    public final String getRatio() {
        return "16:9";
    }

    /**
     * Yields "1.7777777777777777", the decimal string of 16/9.
     */
    public final String getCommonRatio() {
        return String.valueOf(16.0 / 9);
    }

    /**
     * 检查是否为云手机
     */
    public boolean isCloudMobile() {
        return "mobile".equals(gameCode);
    }

    public boolean isCloudPc() {
        return "cloud_pc".equals(gameCode) || "cloud_pc_high".equals(gameCode);
    }

    /**
     * A request without a live ticket counts as the user's own game.
     */
    public boolean isPlayingMyGame() {
        return TextUtils.isEmpty(liveTicket);
    }

    /**
     * region must be non-null; these three checks look only at its prefix.
     */
    public boolean isAliGame() {
        return region.startsWith("ali");
    }

    public boolean isHmyGame() {
        return region.startsWith("hmy");
    }

    public boolean isHszGame() {
        return region.startsWith("hsz");
    }

    public final boolean isSwitchFromOtherClient() {
        if (lastWidth > 0) {
            return true;
        }
        return false;
    }

    public final AuthData getAuth(int qualityType) {
        return new AuthData(userId, token, gameCode, width, height, quality,
                DevicesUtils.getApkDecoder(), liveTicket, qualityType);
    }

    /**
     * The literal token "null" counts as missing, as do an empty user id, token or game code.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !"null".equals(token) && !TextUtils.isEmpty(gameCode);
    }

    /**
     * Adds a gateway, a quality and positive dimensions to the isValid checks, so a request from
     * create with no width is not ready.
     */
    public final boolean isReady() {
        return isValid()
                && !TextUtils.isEmpty(socketUrl)
                && !TextUtils.isEmpty(quality)
                && width > 0
                && height > 0;
    }

    /**
     * A null response is ignored; otherwise only the gateway changes, even when the new value is
     * null.
     */
    public final void update(TicketResponse response) {
        if (response == null) {
            return;
        }
        socketUrl = response.gatewayUrl;
    }

    /**
     * Unlike getAuth, this passes preferNetworkOperator (-1 unless set) and the product, and takes
     * no quality type.
     */
    public final MobileAuthData getMobileAuth(String product) {
        MobileAuthData auth = new MobileAuthData(userId, token, gameCode, width, height, quality,
                DevicesUtils.getApkDecoder(), liveTicket, preferNetworkOperator, product);
        // 自动画质时默认为超清画质
        if ("auto".equals(auth.getQuality())) {
            auth.setQuality("bluray");
        }
        return auth;
    }

    public static RuntimeRequest create() {
        return new RuntimeRequest();
    }
}
