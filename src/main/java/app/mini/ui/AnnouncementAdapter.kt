/*
 * Renders announcement rows for a header/footer-aware RecyclerView adapter, with a portrait or
 * landscape row layout chosen by the orientation passed at construction. Binding sets the title,
 * marks the row whose id matches selectedItem as selected and bold, and hides the red dot once a
 * per-user read flag is stored in PrefUtil. Clicks go through AnnouncementClickListener, which
 * reads the adapter's current listener at click time.
 */
package app.mini.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.push.PushSettings as AccountPrefUtil
import app.settings.PrefUtil
import app.ui.decoration.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.isNonEmptyAndEqual

class AnnouncementAdapter(context: Context, private val orientation: Int) :
    HeaderFooterRecyclerAdapter<RecyclerView.ViewHolder, MicroAnnouncements.Announcement>(context) {

    interface OnItemClickListener {
        fun onItemClick(view: View, item: MicroAnnouncements.Announcement)
    }

    // 点击监听
    var listener: OnItemClickListener? = null

    // 已选中的公告
    var selectedItem: MicroAnnouncements.Announcement? = null


    /**
     * The view type is the layout resource id itself and depends only on orientation, so every
     * content row shares one type.
     */
    override fun getContentViewType(position: Int): Int {
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            R.layout.mini_announcement_item_port
        } else {
            R.layout.mini_announcement_item
        }
    }

    override fun bindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The cast relies on createContentViewHolder having built the holder. The position is
        // mapped through getContentPosition before indexing contentList.
        holder as ViewHolder
        val announcement = contentList[getContentPosition(position)]
        // Falls back to title when displayTitle is null, empty or only whitespace.
        holder.titleView.text = if (!announcement.displayTitle.isNullOrBlank()) {
            announcement.displayTitle
        } else {
            announcement.title
        }
        holder.itemView.setOnClickListener(AnnouncementClickListener(this, announcement))

        // Ids are compared with isNonEmptyAndEqual rather than comparing objects, so a reloaded
        // copy of the selected announcement still matches.
        val isSameAnnouncement = isNonEmptyAndEqual(announcement.id, selectedItem?.id)
        holder.itemView.isSelected = isSameAnnouncement
        holder.titleView.typeface = if (isSameAnnouncement) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        // 已读状态按用户和公告ID记录
        val id = announcement.id
        // The read key joins the current uid and the announcement id, and
        // AnnouncementRefreshCallback builds the same key, so the two must stay in step. An
        // announcement without an id always counts as unread.
        val userId = AccountPrefUtil.getInstance().uid
        val isRead = if (id != null) {
            PrefUtil.getBoolean("KEY_MINI_ANNO_HAS_READ_${userId}_$id", false)
        } else {
            false
        }
        holder.redDot.visibility = if (isRead) View.GONE else View.VISIBLE
    }

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mini_announcement_item_port, parent, false))
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.mini_announcement_item, parent, false)
            // Only landscape rows replace their inflated params, with full width and 40 dp height.
            // Portrait rows keep the layout's own params.
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dpToPx())
            ViewHolder(itemView)
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.anno_item_title)
        val redDot: View = itemView.findViewById(R.id.anno_item_red) // 红点
    }
}
