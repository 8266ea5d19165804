/*
 * Binds each classify entry to an item_mine_all_wenwen row. The row shows topics as the title,
 * description as the body, and the count followed by the comment label.
 */
package com.nornezo.quyue.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp

class MineAllWenWenAdapter : BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(
    R.layout.item_mine_all_wenwen
) {
    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        holder.setText(R.id.tvTitle, item.topics)
        holder.setText(R.id.tvContent, item.description)
        holder.setText(R.id.tvComment, item.count.toString() + "评论")

    }
}
