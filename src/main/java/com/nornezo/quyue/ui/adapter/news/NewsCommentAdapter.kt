/*
 * Comment list over plain strings bound to item_news_comment; convert writes nothing into the row,
 * so each row shows its layout as inflated.
 */
package com.nornezo.quyue.ui.adapter.news

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R

/**
 * 新闻评论列表
 */
class NewsCommentAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_news_comment) {
    override fun convert(holder: BaseViewHolder, item: String) {

    }
}
