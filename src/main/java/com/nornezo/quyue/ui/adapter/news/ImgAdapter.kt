/*
 * Binds each image URL string in the list to the ivImg view of an item_img row through GlideUtils,
 * with a default picture resource.
 */
package com.nornezo.quyue.ui.adapter.news

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.utils.GlideUtils

class ImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The application context, not the row's own, is handed to loadImage, and
        // R.mipmap.ic_default_item is passed as its fallback image.
        GlideUtils().getInstance()?.loadImage(MApplication.getContext(), item,holder.getView(R.id.ivImg),R.mipmap.ic_default_item)
    }
}
