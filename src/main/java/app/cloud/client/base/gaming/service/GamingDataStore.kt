/*
 * Three observable holders that start with no value; each accepts null, so a consumer can clear
 * the playing game, queue or ticket and observers hear it.
 */
package app.cloud.client.base.gaming.service

import androidx.lifecycle.MutableLiveData
import com.netease.android.cloud.push.data.DataGamesPlaying
import com.netease.android.cloud.push.data.DataQueueStatus
import com.netease.android.cloud.push.data.DataTicket

/** The game playing, the queue joined and the ticket held by this account; registered under "gaming". */
class GamingDataStore {
    val playingGame = MutableLiveData<DataGamesPlaying?>()
    val queueStatus = MutableLiveData<DataQueueStatus?>()
    val ticket = MutableLiveData<DataTicket?>()
}
