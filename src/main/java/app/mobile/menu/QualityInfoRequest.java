/*
 * A raw HTTP request to the given URL for the quality menu, returning the untyped SimpleHttp
 * response.
 */
package app.mobile.menu;

import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.network.SimpleHttp;

public class QualityInfoRequest extends SimpleHttp.RawRequest<SimpleHttp.Response> {
  public QualityInfoRequest(final MobileMenuQualityView qualityView, String url) {
    super(url);
  }
}
