package com.netease.android.cloudgame.config

import com.netease.android.cloudgame.network.SimpleHttp

/** Settings groups request whose answer arrives as the raw JSON string; used by syncGroup. */
class GroupKeysRequest(url: String) : SimpleHttp.TypedRequest<String>(url)
