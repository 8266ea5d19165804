/*
 * Binds ApkProductRsp.Content to item_icon_list rows. The poster loads through GlideUtils into iv
 * with no default image argument, and the name goes into tv; these rows have no click handling
 * here.
 */
package com.nornezo.quyue.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.utils.GlideUtils

class IconListAdapter : BaseQuickAdapter<ApkProductRsp.Content, BaseViewHolder>(R.layout.item_icon_list){
    override fun convert(holder: BaseViewHolder, item: ApkProductRsp.Content) {
        GlideUtils().getInstance()?.loadImage(context, item.poster, holder.getView(R.id.iv))
        holder.setText(R.id.tv, item.name)
    }
}
