/*
 * Binds each NewsClassifyRsp.ClassifyList entry to an item_act row. The pic URL goes into the
 * image view through GlideUtils, TimeUtils.getDateMMDD reformats pubdate, and title and des fill
 * the two text views.
 */
package com.nornezo.quyue.ui.adapter.act

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.TimeUtils

class ActAdapter : BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_act) {

    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        // Because of the safe call, no image load starts if getInstance() returns null, but the
        // text fields below are still set.
        GlideUtils().getInstance()
            ?.loadImage(context, item.pic, holder.getView(R.id.ivAct))
        holder.setText(R.id.tvDate, TimeUtils.getDateMMDD(item.pubdate))
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvContent,item.des)
    }
}
