/*
 * Shows a paged list of time records in a LoaderLayout with loading, empty and error views.
 * onViewCreated builds the adapter and its inner presenter, choosing the flow from the flow_type
 * argument. It wires the list and a scroll listener that asks the presenter for further pages. It
 * then binds the presenter to this fragment's lifecycle and starts the first refresh.
 */
package app.userinfo.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mini.ui.binding.UserInfoTimeConsumeBinding
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.mini.userinfo.UserInfoTimeAdapter
import com.netease.android.cloudgame.utils.getStringRes

class UserInfoTimeConsumeFragment : Fragment() {
    lateinit var userInfoTimeConsumeBinding: UserInfoTimeConsumeBinding
    /**
     * Created in onViewCreated and read by the retry button and by TimeConsumeScrollListener when
     * it loads the next page.
     */
    lateinit var presenter: UserInfoTimeAdapter.UserInfoTimePresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mini_user_info_time_consume, container, false)
        // Each lookup updates the id so a missing view is reported by its resource name
        var id = R.id.loader_layout
        val loaderLayout = view.findViewById<LoaderLayout>(id)
        if (loaderLayout != null) {
            id = R.id.mini_user_info_time_consume_list
            val recyclerView = view.findViewById<RecyclerView>(id)
            if (recyclerView != null) {
                userInfoTimeConsumeBinding = UserInfoTimeConsumeBinding(view as ConstraintLayout, loaderLayout, recyclerView)
                return userInfoTimeConsumeBinding.root
            }
        }
        // Reached when either lookup fails; id names the missing view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = userInfoTimeConsumeBinding
        val loaderLayout = binding.loaderLayout
        loaderLayout.onRetryListener = object : LoaderLayout.OnRetryListener {
            override fun onRetry() {
                presenter.refresh()
            }
        }
        loaderLayout.loadingView = LoaderLayout.LoadingView(requireContext())
        val emptyView = LoaderLayout.EmptyView(requireContext())
        emptyView.setDescText(getStringRes(R.string.mini_user_info_time_empty_hint))
        // The empty state hides its retry button (8 is GONE). Retry stays on the error view, where
        // it calls presenter.refresh.
        emptyView.setRetryVisibility(8)
        loaderLayout.emptyView = emptyView
        loaderLayout.errorView = LoaderLayout.ErrorView(requireContext())
        val userInfoTimeAdapter = UserInfoTimeAdapter(20, requireContext())
        // Without a flow_type argument the list uses the consume flow.
        presenter = userInfoTimeAdapter.UserInfoTimePresenter(binding.loaderLayout, arguments?.getString("flow_type") ?: "consume", userInfoTimeAdapter)
        val recyclerView = binding.miniUserInfoTimeConsumeList
        recyclerView.adapter = userInfoTimeAdapter
        // With no item animator, rows updated by a page load change without animation.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addOnScrollListener(TimeConsumeScrollListener(binding, userInfoTimeAdapter, this))
        // Bound to the lifecycle before the first refresh starts the initial load.
        presenter.bindLifecycle(this)
        presenter.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
