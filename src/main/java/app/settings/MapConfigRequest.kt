/*
 * HTTP request for url whose result is a string-to-string map.
 */
package app.settings

import com.netease.android.cloudgame.network.SimpleHttp

class MapConfigRequest(name: String, url: String) : SimpleHttp.Request<Map<String, String>>(url)
