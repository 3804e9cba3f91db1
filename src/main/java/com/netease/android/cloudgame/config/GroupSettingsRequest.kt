/*
 * Typed request for String responses, used by syncGroupMap for its group-settings call.
 */
package com.netease.android.cloudgame.config

import com.netease.android.cloudgame.network.SimpleHttp

class GroupSettingsRequest(url: String) : SimpleHttp.TypedRequest<String>(url)
