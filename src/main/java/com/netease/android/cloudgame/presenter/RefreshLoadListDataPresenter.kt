/*
 * Subclasses implement refresh and loadNextPage and push each complete new list through setData.
 * setData diffs it against the previous list using the overridable comparisons and sends the
 * adapter fine-grained change notifications. bindLifecycle registers the presenter, so the owner's
 * destroy sets the flag that blocks later updates.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import app.ui.decoration.HeaderFooterRecyclerAdapter

/**
 * Keeps the rows of a paged list: refresh loads the first page, loadNextPage the next one, and
 * setData hands the new rows to the adapter through a diff. After the bound owner is destroyed,
 * setData is ignored.
 */
abstract class RefreshLoadListDataPresenter(val adapter: HeaderFooterRecyclerAdapter<*, Any>) : LifecycleObserver {
    var data: List<Any> = emptyList()
        private set
    private var destroyed = false

    /**
     * The defaults compare with equals. Override them to match rows by a stable id, so an edited
     * row is reported as changed rather than as removed and inserted.
     */
    open fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean = oldItem == newItem

    open fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean = oldItem == newItem

    abstract fun refresh()

    abstract fun loadNextPage()

    fun setData(newData: List<Any>) {
        // Results that arrive after destroy are dropped, so a dead adapter is never touched.
        if (destroyed) return
        val old = data
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newData.size
            override fun areItemsTheSame(o: Int, n: Int) = this@RefreshLoadListDataPresenter.areItemsTheSame(old[o], newData[n])
            override fun areContentsTheSame(o: Int, n: Int) = this@RefreshLoadListDataPresenter.areContentsTheSame(old[o], newData[n])
        })
        data = newData
        // The adapter gets its own copy of the new content before the diff is dispatched, so every
        // notification describes data it already holds.
        adapter.setContentList(ArrayList(newData))
        diff.dispatchUpdatesTo(adapter as ListUpdateCallback)
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        destroyed = true
    }
}
