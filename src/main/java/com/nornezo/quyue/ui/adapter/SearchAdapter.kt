/*
 * Shows each recommended search string in a row of its own.
 */
package com.nornezo.quyue.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R

class SearchAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_recommend) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvRecommend, item)
        // The line view is hidden on even positions, so of rows 0 to 3 only rows 1 and 3 show it.
        // The else branch resets recycled rows.
        if (holder.adapterPosition % 2 == 0) holder.setGone(R.id.line, true)
        else holder.setGone(R.id.line, false)
    }
}
