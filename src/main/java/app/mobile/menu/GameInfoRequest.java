/*
 * Fetches game info for the quality menu and picks which quality view to show: the game's own,
 * with the key, when the response detail is enabled, otherwise the user's. A failed request is
 * logged and also falls back to the user's quality, so some quality view is shown on both success
 * and failure.
 */
package app.mobile.menu;

import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.gaming.GameSession;
import app.cloud.game.core.common.model.response.GameInfo;
import app.log.Logger2;

public class GameInfoRequest extends SimpleHttp.TypedRequest<GameInfo> {
  public final MobileMenuQualityView qualityView;
  public final GameSession session;
  public final String key;
  public final UserInfoResponse userInfo;

  public GameInfoRequest(MobileMenuQualityView qualityView, String url, final GameSession hostSession, final String hostKey, final UserInfoResponse hostInfo) {
    super(url);
    this.qualityView = qualityView;
    this.session = hostSession;
    this.key = hostKey;
    this.userInfo = hostInfo;
    // The success callback hands the parsed GameInfo, together with the stored session, key and
    // user info, to handleGameInfo.
    this.onSuccess = info -> this.handleGameInfo(session, key, userInfo, info);
    this.onFail = (code, msg) -> {
      Logger2.error("get game info error, code = " + code + ", msg = " + msg);
      MobileMenuQualityView.showUserQuality(this.qualityView, this.session, this.userInfo);
    };
  }

  /**
   * A missing detail and a disabled detail both lead to the user's quality; only an enabled detail
   * shows the game quality for the key.
   */
  public void handleGameInfo(GameSession session, String key, UserInfoResponse userInfo, GameInfo info) {
    GameInfo.Detail detail = info.detail;
    if (detail != null) {
      if (detail.enabled) {
        MobileMenuQualityView.showGameQuality(qualityView, session, key);
      } else {
        MobileMenuQualityView.showUserQuality(qualityView, session, userInfo);
      }
    } else {
      MobileMenuQualityView.showUserQuality(qualityView, session, userInfo);
    }
  }
}
