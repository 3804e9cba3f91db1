/*
 * HTTP request for GameInfo at the given url. On success it marks the shared LoadFlag loaded,
 * posts the response on the event bus, applies its video and audio flags to the
 * GamingPanelController, and shows its message in the container when hasMessage is set. Failures
 * go to NoOpHttpCallback, so loadFlag stays false.
 */
package app.gaming.web;

import android.widget.FrameLayout;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.event.EventBusHolder;
import app.gaming.data.GameInfo;

public class ResultRequest extends SimpleHttp.Request<GameInfo> {

    public final LoadFlag loadFlag;
    public final GamingPanelController resultHandler;
    public final FrameLayout container;

    public ResultRequest(LoadFlag loadFlag, String url, GamingPanelController resultHandler, FrameLayout container) {
        super(url);
        this.loadFlag = loadFlag;
        this.resultHandler = resultHandler;
        this.container = container;

        GamingPanelController rh = resultHandler;
        FrameLayout c = container;
        this.successCallback = (GameInfo resp) -> { handleResult(rh, c, resp); };
        this.failCallback = NoOpHttpCallback.INSTANCE;
    }

    public void handleResult(GamingPanelController resultHandler, FrameLayout container, GameInfo resp) {
        loadFlag.loaded = true;
        EventBusHolder.bus.post(resp);

        resultHandler.setMediaEnabled(resp.videoEnabled, resp.audioEnabled);

        if (resp.hasMessage) {
            resultHandler.showMessage(container, resp.message);
        }
    }

}
