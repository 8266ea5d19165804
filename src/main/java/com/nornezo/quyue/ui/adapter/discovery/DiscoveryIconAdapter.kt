/*
 * Shows product icons in item_discovery_icon cells and routes each tap according to the item's
 * type field.
 */
package com.nornezo.quyue.ui.adapter.discovery

import android.content.Intent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils

class DiscoveryIconAdapter : BaseQuickAdapter<ApkProductRsp.Content, BaseViewHolder>(R.layout.item_discovery_icon) {
    override fun convert(holder: BaseViewHolder, item: ApkProductRsp.Content) {
        GlideUtils().getInstance()?.loadImage(context, item.poster, holder.getView(R.id.ivIcon),R.mipmap.ic_default_avatar)
        holder.setText(R.id.tvName, item.name)
        // The listener is replaced on every bind, so a recycled cell always acts on its current
        // item. Type 1 opens the market page for packageName, type 2 opens CorpIdActivity, and any
        // other type makes the tap do nothing.
        holder.itemView.setOnClickListener {
            if (item.type==1){
                MUtils.goToMarket(context,item.packageName)
            }else if (item.type==2){
                val intent = Intent(context, CorpIdActivity::class.java)
                // The enterprise id is passed under the extra key "focusUserId".
                intent.putExtra("focusUserId", item.enterpriseId)
                context.startActivity(intent)
            }

        }
    }
}
