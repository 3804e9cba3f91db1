/*
 * HTTP request for url whose result type is a plain String.
 */
package app.settings

import com.netease.android.cloudgame.network.SimpleHttp

class ConfigRequest(
    url: String
) : SimpleHttp.Request<String>(url)
