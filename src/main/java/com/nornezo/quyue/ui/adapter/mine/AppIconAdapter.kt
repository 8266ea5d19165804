/*
 * Binds ApkProductRsp.Content to item_app_icon cells, with the poster image through GlideUtils and
 * the name as text. It has no click handling of its own; ProductAppAdapter attaches a listener for
 * each block.
 */
package com.nornezo.quyue.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.utils.GlideUtils

class AppIconAdapter : BaseQuickAdapter<ApkProductRsp.Content, BaseViewHolder>(R.layout.item_app_icon) {
    override fun convert(holder: BaseViewHolder, item: ApkProductRsp.Content) {
        GlideUtils().getInstance()?.loadImage(context, item.poster, holder.getView(R.id.ivIcon))
        holder.setText(R.id.tvName, item.name)
    }
}
