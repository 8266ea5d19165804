/*
 * Binds discovery feed entries to item_discovery rows. It loads two images, the cover pic and the
 * author avatar, through GlideUtils using MApplication.getContext() and a separate default mipmap
 * for each view. It then sets the nick name, title, description, and a pubdate formatted by
 * TimeUtils.formatFriendly.
 */
package com.nornezo.quyue.ui.adapter.discovery

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.TimeUtils

class DiscoveryAdapter :
    BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_discovery) {
    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        // Each loadImage call is behind a safe call, so a null GlideUtils instance leaves both
        // images unloaded while the text fields are still bound.
        GlideUtils().getInstance()?.loadImage(
            MApplication.getContext(),
            item.pic,
            holder.getView(R.id.ivShow),
            R.mipmap.ic_default_item
        )
        GlideUtils().getInstance()?.loadImage(
            MApplication.getContext(),
            item.avatar,
            holder.getView(R.id.ivHead),
            R.mipmap.ic_default_avatar
        )
        holder.setText(R.id.tvName, item.nick_name)
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvContent, item.des)
        holder.setText(R.id.tvDate, TimeUtils.formatFriendly(item.pubdate))
    }
}
