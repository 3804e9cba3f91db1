package base.cloud.app.core.settings

import com.netease.android.cloudgame.network.SimpleHttp

/** Settings groups request used by syncGroupWithSync; the answer is the raw JSON string. */
class GroupSyncRequest(url: String) : SimpleHttp.TypedRequest<String>(url)
