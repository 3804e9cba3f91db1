/*
 * Starts with no value set, so observers are first called when a value is posted.
 */
package app.mini

import androidx.lifecycle.MutableLiveData
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse

/** The account as the panels watch it: the signed-in user's info, null while nobody is logged in. */
class AccountState {
    val userInfo = MutableLiveData<UserInfoResponse?>()
}
