/*
 * Shows FAQ questions in a header-and-footer-aware RecyclerView adapter. setData copies the list,
 * can append a synthetic restart row and redraws everything. Each row binds only its title and
 * sends clicks through QuestionItemClickListener, which gets the adapter and the holder.
 */
package app.gaming.faq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.decoration.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.data.Question
import com.netease.android.cloudgame.gaming.faq.adapter.QuestionItemClickListener
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda

/**
 * Question rows of the FAQ page. With the restart entry on, a "restart game" row comes last.
 */
class QuestionItemAdapter(context: Context) : HeaderFooterRecyclerAdapter<QuestionItemAdapter.ViewHolder, Question>(context) {

    /**
     * Called with the tapped row's Question; null means taps lead nowhere here.
     */
    var onQuestionClick: ((Question) -> Unit)? = null

    fun setData(showRestart: Boolean, questions: List<Question>) {
        // Copied so the appended restart row never changes the caller's list.
        val rows = questions.toMutableList()
        // The restart row is a Question flagged isRestart, so click handling can tell it apart
        // from a real question.
        if (showRestart) rows.add(Question().apply { isRestart = true; title = getStringRes(R.string.gaming_faq_restart_game) })
        setContentList(rows)
        // Full redraw with no diffing: every row is bound again.
        notifyDataSetChanged()
    }

    /**
     * All content rows share one view type, the layout id itself.
     */
    override fun getContentViewType(position: Int): Int = R.layout.gaming_item_question

    override fun createContentViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.gaming_item_question, viewGroup, false))
        // The click listener is set once per holder when it is created, not on each bind.
        holder.itemView.setOnClickFastLambda(QuestionItemClickListener(this, holder))
        return holder
    }

    override fun bindContentViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Header rows come first in positions, so with one header, position 3 maps to content item
        // 2.
        holder.title.text = contentList[position - getHeaderCount()].title
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.gaming_question_title)
    }
}
