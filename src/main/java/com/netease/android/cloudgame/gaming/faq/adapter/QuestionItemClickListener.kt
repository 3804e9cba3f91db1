/*
 * Handles a click on a question row: subtracts header rows from the holder's position, ignores
 * positions outside contentList, and passes the question to onQuestionClick if set.
 */
package com.netease.android.cloudgame.gaming.faq.adapter

import android.view.View
import app.gaming.faq.adapter.QuestionItemAdapter

internal class QuestionItemClickListener(
    private val adapter: QuestionItemAdapter,
    private val questionViewHolder: QuestionItemAdapter.ViewHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        val index = questionViewHolder.adapterPosition - adapter.getHeaderCount()
        val question = adapter.contentList.getOrNull(index) ?: return

        adapter.onQuestionClick?.invoke(question)
    }
}
