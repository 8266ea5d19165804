/*
 * Fills item_news_small_img rows from a list of Strings. The String value is never read, so the
 * list length only sets the row count, and every row gets the same title and friendly-formatted
 * timestamp.
 */
package com.nornezo.quyue.ui.adapter.act

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.utils.TimeUtils

class ActRecommendAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_news_small_img) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvTiTle, "第二届中国国际进口博览会特别报道")
        helper.setText(R.id.tvDate, TimeUtils.formatFriendly("2021-01-06 15:55:01"))
    }
}
