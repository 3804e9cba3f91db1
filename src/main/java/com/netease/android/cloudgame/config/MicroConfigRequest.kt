package com.netease.android.cloudgame.config

import com.netease.android.cloudgame.network.SimpleHttp

/** GET of the mini config; the success callback gets the answer body as it came. */
class MicroConfigRequest(url: String) : SimpleHttp.GetRequest<String>(url)
