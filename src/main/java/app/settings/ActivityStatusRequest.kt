/*
 * HTTP request for the activity status at url, typed to ActivityStatusResult.
 */
package app.settings

import app.push.model.ActivityStatusResult
import com.netease.android.cloudgame.network.SimpleHttp

class ActivityStatusRequest(
    name: String,
    url: String
) : SimpleHttp.Request<ActivityStatusResult>(url)
