package com.netease.android.cloudgame.config

import com.netease.android.cloudgame.network.SimpleHttp

/** The mini config request (/api/v2/micro_configs); its answer arrives as the raw JSON string. */
class MicroConfigRequest(url: String) : SimpleHttp.TypedRequest<String>(url)
