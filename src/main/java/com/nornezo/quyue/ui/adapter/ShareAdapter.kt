/*
 * Binds each ShareBean to an item_share row, showing its name as text and using its icon value as
 * the drawable resource on ivIcon.
 */
package com.nornezo.quyue.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.bean.ShareBean

class ShareAdapter : BaseQuickAdapter<ShareBean, BaseViewHolder>(R.layout.item_share) {
    override fun convert(holder: BaseViewHolder, item: ShareBean) {
        holder.setText(R.id.tvName, item.name)
        holder.setImageResource(R.id.ivIcon, item.icon)
    }

}
