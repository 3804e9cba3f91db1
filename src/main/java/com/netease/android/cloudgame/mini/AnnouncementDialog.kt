/*
 * Dialog owning the announcement list and detail text. onCreateView builds a new
 * AnnouncementPresenter around the list's adapter, routes its selections into the two text views
 * and starts a refresh; reaching the list's bottom asks the presenter for the next page. onStart
 * and onStop report the dialog's visibility through callback.
 */
package com.netease.android.cloudgame.mini

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mini.ui.AnnouncementAdapter
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements

/**
 * The announcement list (left) and the selected announcement (right). Opening it refreshes the list;
 * the first unread announcement that wants a red dot is selected, else the first one.
 */
class AnnouncementDialog : DialogFragment(), AnnouncementAdapter.OnItemClickListener {
    interface Callback {
        fun onVisibilityChanged(visible: Boolean)
    }

    var callback: Callback? = null
    /**
     * Null until onCreateView runs, so item clicks and scroll loads before then do nothing.
     */
    var presenter: AnnouncementPresenter? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.mini_announcement_dialog, container, false)
        titleView = root.findViewById(R.id.anno_title)
        contentView = root.findViewById(R.id.anno_content)
        // dismissAllowingStateLoss closes even after the state has been saved, where dismiss would
        // throw.
        root.findViewById<View>(R.id.anno_close).setOnClickListener { dismissAllowingStateLoss() }
        val adapter = AnnouncementAdapter(inflater.context, resources.configuration.orientation)
        adapter.listener = this
        val list = root.findViewById<RecyclerView>(R.id.anno_list)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot move further down; the
                // presenter ignores the call while loading or when hasMore is false.
                if (!recyclerView.canScrollVertically(1)) presenter?.loadMore()
            }
        })
        val p = AnnouncementPresenter(adapter)
        // The fromRefresh flag is ignored, so refresh and click selections fill the detail panel
        // the same way.
        p.onSelected = { item, _ -> show(item) }
        presenter = p
        p.refresh()
        return root
    }

    override fun onItemClick(view: View, item: MicroAnnouncements.Announcement) {
        // fromRefresh false marks a user click; the item still gets stored as read.
        presenter?.selection?.select(item, false)
    }

    private fun show(item: MicroAnnouncements.Announcement) {
        // A null or blank displayTitle falls back to title; for example displayTitle " " shows
        // title.
        titleView?.text = if (!item.displayTitle.isNullOrBlank()) item.displayTitle else item.title
        contentView?.text = item.content
    }

    override fun onStart() {
        super.onStart()
        callback?.onVisibilityChanged(true)
    }

    override fun onStop() {
        super.onStop()
        callback?.onVisibilityChanged(false)
    }
}
