/*
 * Binds classify entries to item_mine_wenwen rows with title, description and comment count, and
 * hides the divider under the final row.
 */
package com.nornezo.quyue.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp

class MineWenWenAdapter : BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(
    R.layout.item_mine_wenwen
) {
    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        holder.setText(R.id.tvTitle, item.topics)
        holder.setText(R.id.tvContent, item.description)
        holder.setText(R.id.tvComment, item.count.toString() + "评论")

        // With five items, only position 4 hides viewLine. The else branch restores it, because a
        // recycled row can still carry the gone state.
        if (holder.adapterPosition == data.size - 1) {
            holder.setGone(R.id.viewLine, true)
        } else {
            holder.setGone(R.id.viewLine, false)
        }

    }

}
