/*
 * Shows a dialog with a title and an HTML-formatted body when a view is clicked. The constructor
 * flag picks either the pay-time or the subscribe-time config strings from the "mini" group.
 */
package com.netease.android.cloudgame.mini

import android.text.Html
import android.view.View
import app.mini.ui.MiniDialogFragment
import app.settings.MiniConfig2

internal class HelpClickListener(private val isHelpPayTime: Boolean) : View.OnClickListener {

    override fun onClick(v: View) {
        MiniDialogFragment.showIKnow(
            if (isHelpPayTime)
                MiniConfig2.getNonEmptyString("mini", "help_pay_time_title", "")
            else
                MiniConfig2.getNonEmptyString("mini", "help_subscribe_time_title", ""),
            if (isHelpPayTime)
                Html.fromHtml(
                    MiniConfig2.getNonEmptyString("mini", "help_pay_time_content", "")
                        .replace("\n", "<br/>")
                )
            else
                Html.fromHtml(
                    MiniConfig2.getNonEmptyString("mini", "help_subscribe_time_subscribe", "")
                        .replace("\n", "<br/>")
                ),
            v.context
        )
    }
}
