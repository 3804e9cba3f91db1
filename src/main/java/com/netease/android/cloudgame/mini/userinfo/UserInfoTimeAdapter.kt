/*
 * Shows a paged list of free-time flow records in a RecyclerView and binds each one to a single
 * row layout. The inner presenter requests pages of a given flow type and page size from the
 * free_time_flows endpoint, replaces the rows on refresh or appends them on the next page via
 * setData, and moves a LoaderLayout between loading, content, empty and error states. The loading
 * flag keeps at most one request in flight, and hasMore stays false until a refresh reports a
 * total above the rows held, so refresh must succeed before paging works. Binding turns the item's
 * creation seconds into a formatted date and its duration seconds into a day/hour/minute/second
 * text, and picks the title and labels by whether the flow type is "consume".
 */
package com.netease.android.cloudgame.mini.userinfo

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiPaths
import app.mini.ui.MiniDetailedFreeTimeItemBinding
import app.ui.decoration.HeaderFooterRecyclerAdapter
import app.util.TimeUtils
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.mini.userinfo.data.DetailedFreeTime
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.tools.R as ToolsR
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.asToast
import com.netease.android.cloudgame.utils.dpToPx
import java.util.Date

/**
 * perPage is sent as per_page on every request, for refresh and for next pages alike.
 */
class UserInfoTimeAdapter(val perPage: Int, context: Context) :
    HeaderFooterRecyclerAdapter<RecyclerView.ViewHolder, Any>(context) {

    /**
     * Inner so the requests can read the outer adapter's perPage; the adapter argument is only
     * handed to the base presenter.
     */
    inner class UserInfoTimePresenter(
        val loaderLayout: LoaderLayout, val flowType: String,
        adapter: UserInfoTimeAdapter,
    ) : RefreshLoadListDataPresenter(adapter) {

        /**
         * Page index of the last loaded page; refresh requests the first page (0) and the next
         * page requests one more.
         */
        var page = 0
        /**
         * Set before each request and cleared in both listeners; while it is true, refresh and
         * loadNextPage return without sending anything.
         */
        var loading = false
        /**
         * Starts false, so loadNextPage does nothing until a successful refresh has compared the
         * server total with the rows held.
         */
        var hasMore = false

        /**
         * Identity and content both compare only freeTimeFlowId, so an item whose id is null never
         * matches and is treated as a new row.
         */
        override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
            return isSameFreeTimeFlow(oldItem as DetailedFreeTime.Item?, newItem as DetailedFreeTime.Item?)
        }

        override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean {
            return isSameFreeTimeFlow(oldItem as DetailedFreeTime.Item?, newItem as DetailedFreeTime.Item?)
        }

        override fun refresh() {
            if (loading) {
                return
            }
            loading = true
            // The loading state is shown on every refresh, even when rows are already on screen.
            loaderLayout.showLoading()
            SimpleHttp.client.send(object : SimpleHttp.TypedRequest<DetailedFreeTime>(
                ApiPaths.build("/api/v2/free_time_flows?flow_type=%s&per_page=%d&page=%d", flowType, perPage, 0)
            ) {}.apply {
                successListener = SimpleHttp.ResponseListener<DetailedFreeTime> { response ->
                    if (!response.items.isNullOrEmpty()) {
                        // A refresh replaces the rows with this first page.
                        setData(ArrayList<Any>(response.items ?: emptyList()))
                        loaderLayout.showContent()
                    }
                    else {
                        loaderLayout.showEmpty()
                    }
                    // Reset even when the first page is empty, so the next page request always
                    // asks for page 1.
                    this@UserInfoTimePresenter.page = 0
                    loading = false
                    // Compares the server total with the adapter's current content count; for
                    // example, a total of 25 with 10 rows gives true, and 25 with 25 rows gives
                    // false.
                    hasMore = response.total > adapter.getContentCount()
                }
                errorListener = SimpleHttp.ErrorListener { _, msg ->
                    loading = false
                    msg.asToast()
                    // On failure page and rows are kept and only the error state is shown, so a
                    // later refresh can retry.
                    loaderLayout.showError()
                }
            })
        }

        override fun loadNextPage() {
            if (!hasMore || loading) {
                return
            }
            loading = true
            SimpleHttp.client.send(object : SimpleHttp.TypedRequest<DetailedFreeTime>(
                ApiPaths.build("/api/v2/free_time_flows?flow_type=%s&per_page=%d&page=%d", flowType, perPage, page + 1)
            ) {}.apply {
                successListener = SimpleHttp.ResponseListener<DetailedFreeTime> { response ->
                    if (!response.items.isNullOrEmpty()) {
                        // Copies the current rows and adds the new page after them, so earlier
                        // rows stay in order; an empty page leaves the data unchanged.
                        setData(ArrayList(data).also { list -> list.addAll(response.items ?: emptyList()) })
                    }
                    // Advances even when the page came back empty, so the next call asks for the
                    // page after it.
                    page ++
                    loading = false
                    hasMore = response.total > adapter.getContentCount()
                }
                errorListener = SimpleHttp.ErrorListener { _, msg ->
                    loading = false
                    // Unlike refresh, a failed page leaves the layout state alone, and page is not
                    // advanced, so a retry asks for the same page.
                    msg.asToast()
                }
            })
        }

        private fun isSameFreeTimeFlow(oldItem: DetailedFreeTime.Item?, newItem: DetailedFreeTime.Item?): Boolean {
            // Two null ids are never treated as equal because of the null check on the old id.
            return oldItem?.freeTimeFlowId != null && oldItem.freeTimeFlowId == newItem?.freeTimeFlowId
        }
    }

    inner class ItemHolder(view: View): RecyclerView.ViewHolder(view) {
        // Looks up every required child view; a missing one fails with its resource name
        val binding: MiniDetailedFreeTimeItemBinding = run {
            // id always holds the last id looked up, so the exception below names the first view
            // that was missing.
            var id = R.id.bottom_divider
            val bottomDivider = view.findViewById<View>(id)
            if (bottomDivider != null) {
                id = R.id.mini_user_info_time_start_time
                val startTime = view.findViewById<TextView>(id)
                if (startTime != null) {
                    id = R.id.mini_user_info_time_title
                    val title = view.findViewById<TextView>(id)
                    if (title != null) {
                        id = R.id.mini_user_info_time_update_time
                        val updateTime = view.findViewById<TextView>(id)
                        if (updateTime != null) {
                            // The root view is cast to ConstraintLayout; a layout with another
                            // root type fails here with a ClassCastException.
                            return@run MiniDetailedFreeTimeItemBinding(
                                view as ConstraintLayout, bottomDivider, startTime, title, updateTime
                            )
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }

    /**
     * Only one row type exists, and the layout id serves as its view type.
     */
    override fun getContentViewType(position: Int): Int {
        return R.layout.mini_detailed_free_time_item
    }

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mini_detailed_free_time_item, parent, false)
        if (view is ViewGroup) {
            // Inflating against the parent without attaching gives layout params from the parent,
            // which this cast needs to be margin params.
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            // If any part of the context chain is null the result is false, and the wider
            // landscape margins are used.
            val isPortrait =
                parent.context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
            if (isPortrait) {
                lp.leftMargin = 24.dpToPx()
                lp.rightMargin = 24.dpToPx()
            } else {
                lp.leftMargin = 57.dpToPx()
                lp.rightMargin = 57.dpToPx()
            }
            view.layoutParams = lp
        }
        return ItemHolder(view)
    }

    override fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder as ItemHolder
        val item = contentList[position] as DetailedFreeTime.Item
        // createTime is in seconds and is converted to milliseconds for Date; a missing value
        // becomes time 0.
        val startTime = (item.createTime ?: 0) * 1000
        val startTimeStr = TimeUtils.dateTimeFormatter.format(Date(startTime)).toString()

        val durationTime = item.updateFreeTime ?: 0
        val sb = StringBuilder()
        // Breaks the duration into whole units and leaves out zero parts after the first. For
        // example, 3725 s gives 3,725,000 ms, which falls in the hour range: 1 hour, 125,000 ms /
        // 60,000 = 2 minutes, 5,000 ms / 1,000 = 5 seconds.
        when (val duration = durationTime * 1000) {
            in Long.MIN_VALUE until 1000 -> {
                sb.append("0")
            }
            in 1000 until TimeUtils.MINUTE_MS -> {
                sb.append(getFormattedStringRes(ToolsR.string.time_count_second, duration / 1000))
            }
            in TimeUtils.MINUTE_MS until TimeUtils.HOUR_MS -> {
                sb.append(getFormattedStringRes(ToolsR.string.time_count_minute, duration / TimeUtils.MINUTE_MS))
                val sec = duration % TimeUtils.MINUTE_MS / 1000
                if (sec > 0) {
                    sb.append(getFormattedStringRes(ToolsR.string.time_count_second, sec))
                }
            }
            in TimeUtils.HOUR_MS until TimeUtils.DAY_MS -> {
                sb.append(getFormattedStringRes(ToolsR.string.time_count_hour, duration / TimeUtils.HOUR_MS))
                val min = duration % TimeUtils.HOUR_MS / TimeUtils.MINUTE_MS
                if (min > 0) {
                    sb.append(getFormattedStringRes(ToolsR.string.time_count_minute, min))
                }
                val sec = duration % TimeUtils.MINUTE_MS / 1000
                if (sec > 0) {
                    sb.append(getFormattedStringRes(ToolsR.string.time_count_second, sec))
                }
            }
            in TimeUtils.DAY_MS until TimeUtils.YEAR_MS -> {
                // For example, 90,061 s gives 1 day, then 1 hour, 1 minute and 1 second from the
                // remainders of each smaller unit.
                sb.append(getFormattedStringRes(ToolsR.string.time_count_day, duration / TimeUtils.DAY_MS))
                val hour = duration % TimeUtils.DAY_MS / TimeUtils.HOUR_MS
                if (hour > 0) {
                    sb.append(getFormattedStringRes(ToolsR.string.time_count_hour, hour))
                }
                val min = duration % TimeUtils.HOUR_MS / TimeUtils.MINUTE_MS
                if (min > 0) {
                    sb.append(getFormattedStringRes(ToolsR.string.time_count_minute, min))
                }
                val sec = duration % TimeUtils.MINUTE_MS / 1000
                if (sec > 0) {
                    sb.append(getFormattedStringRes(ToolsR.string.time_count_second, sec))
                }
            }
        }
        val durationStr = sb.toString()

        // Only the exact "consume" flow type gets the consume labels; any other value, including
        // null, is shown as time obtained.
        if (item.flowType == "consume") {
            holder.binding.miniUserInfoTimeTitle.text = getStringRes(R.string.mini_user_info_time_play_consume)
            holder.binding.miniUserInfoTimeStartTime.text = getFormattedStringRes(
                R.string.mini_user_info_time_start_time, startTimeStr
            )
            holder.binding.miniUserInfoTimeUpdateTime.text = getFormattedStringRes(R.string.mini_user_info_time_consume_time, durationStr)
        }
        else {
            // The title for obtained time comes from MiniConfig, not from a string resource.
            holder.binding.miniUserInfoTimeTitle.text = MiniConfig.getFreeTimeName()
            holder.binding.miniUserInfoTimeStartTime.text = getFormattedStringRes(
                R.string.mini_user_info_time_obtained_time, startTimeStr
            )
            holder.binding.miniUserInfoTimeUpdateTime.text = getFormattedStringRes(R.string.mini_user_info_time_obtain_time, durationStr)
        }
    }
}
