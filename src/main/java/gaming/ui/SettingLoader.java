/*
 * One shared instance caches the last settings response and the keyboard and mouse types chosen in
 * the PC menu. load builds the URL from the session's game code, or an empty code when the session
 * or its runtime request is absent, and enqueues a GET: success replaces last, error answers last
 * or a fresh default response. saveValue posts one key and value to the same URL and drops errors;
 * setShowNetwork updates the cached copy and saves only user changes.
 */
package gaming.ui;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.api.ApiPaths;
import app.gaming.GameSession;

/**
 * The user's in-game settings of the running game: GET /api/v2/common_settings?game_code= and
 * saves by POST (key, value). The last answer is kept; a failed load answers with it (or defaults),
 * so callers always go on.
 */
public final class SettingLoader {
  public static final SettingLoader instance = new SettingLoader();

  public interface Callback {
    void onSetting(CommonSettingResponse response);
  }

  public CommonSettingResponse last;
  /** The keyboard/mouse mode picked in the PC menu, and the prompts shown beside the two modes. */
  public InputView.KeyBoardType keyBoardType = InputView.KeyBoardType.KEY_MOUSE;
  public InputView.MouseType mouseType = InputView.MouseType.TOUCH_MOUSE;
  public final PromptConfig promptConfig = new PromptConfig();

  public static final class PromptConfig {
    public String keyPrompt = "";
    public String mousePrompt = "";

    public String getKeyPrompt() {
      return keyPrompt;
    }

    public String getMousePrompt() {
      return mousePrompt;
    }
  }

  public InputView.KeyBoardType getKeyBoardType() {
    return keyBoardType;
  }

  public InputView.MouseType getMouseType() {
    return mouseType;
  }

  public void load(GameSession session, Callback callback) {
    String code = session != null && session.getRuntimeRequest() != null ? session.getRuntimeRequest().gameCode : "";
    SimpleHttp.GetRequest<CommonSettingResponse> request = new SimpleHttp.GetRequest<CommonSettingResponse>(
        ApiPaths.url("/api/v2/common_settings?game_code=%s", code)) {
      {
        // last is assigned before the callback runs, so the callback already sees the new answer
        // through instance.last.
        onSuccess = r -> callback.onSetting(last = r);
        // An error leaves last unchanged; with no earlier answer every failure builds a new
        // default object that is not cached.
        onError = (i, s) -> callback.onSetting(last != null ? last : new CommonSettingResponse());
      }
    };
    SimpleHttp.Request.enqueue(request);
  }

  /**
   * Same request and callback path as load.
   */
  public void requestCommonSetting(GameSession session, Callback callback) {
    load(session, callback);
  }

  public void saveValue(GameSession session, String key, Object value) {
    String code = session != null && session.getRuntimeRequest() != null ? session.getRuntimeRequest().gameCode : "";
    SimpleHttp.PostRequest<SimpleHttp.Response> request =
        new SimpleHttp.PostRequest<>(ApiPaths.url("/api/v2/common_settings?game_code=%s", code));
    request.params.put("key", key);
    request.params.put("value", value);
    request.onError = IgnoreErrorHandler.instance;
    SimpleHttp.Request.enqueue(request);
  }

  /** The net-stat overlay switch; only a user's change is saved. */
  public void setShowNetwork(GameSession session, boolean show, boolean fromUser) {
    // With nothing loaded yet the local switch is dropped, but a user change is still sent to the
    // server.
    if (last != null) {
      last.showNetwork = show;
    }
    if (fromUser) {
      saveValue(session, "show_network", show);
    }
  }
}
