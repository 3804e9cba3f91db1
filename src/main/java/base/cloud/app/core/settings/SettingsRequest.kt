package base.cloud.app.core.settings

import com.netease.android.cloudgame.network.SimpleHttp

/** GET of one setting (group, key); isAuth tells the signed-in (v1) path from the public (v2) one. */
class SettingsRequest(val isAuth: Boolean, val group: String, val key: String, url: String) : SimpleHttp.GetRequest<String>(url)
