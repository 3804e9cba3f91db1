/*
 * Hosts the user-center screens in a child fragment container and handles Back for them.
 * onViewCreated either adds the first UserInfoCenterFragment or, when the child fragments were
 * restored, reattaches their click callbacks. Those callbacks open the history, game-info and
 * setup screens as new child fragments stacked on top, or route back through onBackPressed. Each
 * show method adds rather than replaces and pushes a back-stack entry, so the back-stack count
 * tells onBackPressed whether a nested screen is open. The FAQ screen goes on the activity's
 * manager instead.
 */
package app.userinfo.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.EnhanceSdk
import app.fragment.BaseMiniFragment
import app.mini.ui.binding.UserInfoCenterBinding
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.mini.userinfo.GameInfoDetailFragment
import com.netease.android.cloudgame.mini.userinfo.UserInfoCenterFragment
import com.netease.android.cloudgame.mini.userinfo.UserInfoTimeHistoryFragment
import com.netease.android.cloudgame.utils.popBackStackAllowingLossState
import gaming.faq.ui.FaqFragment
import androidx.fragment.app.FragmentTransaction

class UserInfoCenterContainerFragment : BaseMiniFragment() {
    /**
     * Set in onCreateView; because it is lateinit, reading it before then throws.
     */
    lateinit var userInfoBinding: UserInfoCenterBinding

    /**
     * Tries the child manager before the activity's, so a nested screen closes before this
     * container does. The activity finishes only when neither manager passes the count > 1 check.
     * Every branch handles the Back itself, so each returns true.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStackAllowingLossState()
            return true
        } else if (requireActivity().supportFragmentManager.backStackEntryCount > 1) {
            requireActivity().supportFragmentManager.popBackStackAllowingLossState()
            return true
        } else {
            requireActivity().finish()
            return true
        }
    }

    override fun onViewDetached() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.mini_activity_user_info_center, container, false)
        // The binding is built by hand, so a layout without fragment_container fails here with its
        // resource name.
        val fragmentContainer = view.findViewById<FrameLayout>(R.id.fragment_container)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.fragment_container))
        userInfoBinding = UserInfoCenterBinding(view as ConstraintLayout, fragmentContainer)
        return userInfoBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no child fragments this is a first creation. Otherwise the manager has restored the
        // children but not their lambda callbacks, which are plain properties and must be set
        // again.
        if (childFragmentManager.fragments.isEmpty()) {
            showUserInfoCenterFragment()
        } else {
            restoreChildCallbacks()
        }
    }

    /**
     * Used only on recreation, from onViewCreated.
     */
    private fun restoreChildCallbacks() {
        // Each restored child gets the same callbacks its show method would have given it; other
        // fragment types are left alone.
        childFragmentManager.fragments.forEach { fragment ->
            when (fragment) {
                is UserInfoCenterFragment -> {
                    fragment.onHistoryClick = { showUserInfoTimeHistoryFragment() }
                    fragment.onGameInfoClick = { showGameInfoDetailFragment() }
                    fragment.onFeedbackClick = { showFaqFragment() }
                    fragment.onBackClick = { onBackPressed() }
                    fragment.onSetupClick = { showSetupFragment() }
                }
                is GameInfoDetailFragment -> fragment.backClickListener = { onBackPressed() }
                is UserInfoTimeHistoryFragment -> fragment.onTimeHistoryClick = { onBackPressed() }
                is UserInfoSetupFragment -> fragment.onBackClickListener = { onBackPressed() }
            }
        }
    }

    fun showUserInfoCenterFragment() {
        // A new UserInfoCenterFragment is built when the container first shows. Its click callbacks
        // are plain properties, so they are set here on every new instance before the transaction.
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val userInfoCenterFragment = UserInfoCenterFragment()
        userInfoCenterFragment.onHistoryClick = { showUserInfoTimeHistoryFragment() }
        userInfoCenterFragment.onGameInfoClick = { showGameInfoDetailFragment() }
        userInfoCenterFragment.onFeedbackClick = { showFaqFragment() }
        userInfoCenterFragment.onBackClick = { onBackPressed() }
        userInfoCenterFragment.onSetupClick = { showSetupFragment() }
        transaction.add(R.id.fragment_container, userInfoCenterFragment)
        // Even the first screen gets a back-stack entry. With only it shown the count is 1 and
        // onBackPressed falls through; after opening history the count is 2, and Back pops just
        // the history screen.
        transaction.addToBackStack(toString())
        transaction.commit()
    }

    fun showGameInfoDetailFragment() {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // Back on the detail screen goes through onBackPressed, which pops this entry from the
        // child stack.
        val gameInfoDetailFragment = GameInfoDetailFragment()
        gameInfoDetailFragment.backClickListener = { onBackPressed() }
        transaction.add(R.id.fragment_container, gameInfoDetailFragment)
        transaction.addToBackStack(toString())
        transaction.commit()
    }

    fun showUserInfoTimeHistoryFragment() {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val userInfoTimeHistoryFragment = UserInfoTimeHistoryFragment()
        userInfoTimeHistoryFragment.onTimeHistoryClick = { onBackPressed() }
        transaction.add(R.id.fragment_container, userInfoTimeHistoryFragment)
        transaction.addToBackStack(toString())
        transaction.commit()
    }

    fun showSetupFragment() {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val userInfoSetupFragment = UserInfoSetupFragment()
        userInfoSetupFragment.onBackClickListener = { onBackPressed() }
        transaction.add(R.id.fragment_container, userInfoSetupFragment)
        transaction.addToBackStack(toString())
        transaction.commit()
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserAction("click_usercenter_setup")
    }

    // Opened on the activity's fragment manager, not inside this container
    private fun showFaqFragment() {
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        val faqFragment = FaqFragment()
        val bundle = Bundle()
        // Marks the FAQ screen as opened from the user center.
        bundle.putBoolean("from_user_center", true)
        faqFragment.arguments = bundle
        transaction.add(R.id.fragment_container, faqFragment)
        // Back pops this entry through the activity manager's branch only when the child stack
        // holds one entry or fewer and the activity's stack holds more than one.
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
