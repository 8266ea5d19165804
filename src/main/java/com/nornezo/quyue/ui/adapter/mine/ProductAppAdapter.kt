/*
 * Renders product blocks, where each row is a titled horizontal strip of app icons plus a "more"
 * link. Every bind builds a new AppIconAdapter and LinearLayoutManager for the row's nested
 * RecyclerView and fills it with the block's contentList. An icon tap dispatches on type the same
 * way DiscoveryIconAdapter does. Tapping tvMore opens MineIconActivity with the whole block.
 */
package com.nornezo.quyue.ui.adapter.mine

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.MineIconActivity
import com.nornezo.quyue.utils.MUtils

class ProductAppAdapter :
    BaseQuickAdapter<ApkProductRsp.Data, BaseViewHolder>(R.layout.item_product_app) {
    override fun convert(holder: BaseViewHolder, item: ApkProductRsp.Data) {
        holder.setText(R.id.tvTitle, item.block_name)
        // Because a new inner adapter is created on each bind, a recycled row never shows the
        // previous block's icons, but the adapter is rebuilt every time.
        val adapter = AppIconAdapter()
        val rv = holder.getView<RecyclerView>(R.id.rv_icon)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv.adapter = adapter
        adapter.setList(item.contentList)
        // position indexes the same contentList given to setList. Type 1 goes to the market, type
        // 2 goes to CorpIdActivity, and other types are ignored.
        adapter.setOnItemClickListener{adapter, view, position ->
            if (item.contentList[position].type==1){
                MUtils.goToMarket(context,item.contentList[position].packageName)
            }else if (item.contentList[position].type==2){
                val intent = Intent(context, CorpIdActivity::class.java)
                intent.putExtra("focusUserId", item.contentList[position].enterpriseId)
                context.startActivity(intent)
            }
        }
        holder.getView<TextView>(R.id.tvMore).setOnClickListener {
            //图标列表页面
            val intent= Intent(context,MineIconActivity::class.java)
            // Passing the block object as an extra requires ApkProductRsp.Data to be Serializable
            // or Parcelable, because putExtra accepts only objects of those kinds.
            intent.putExtra("data",item)
            context.startActivity(intent)
        }
    }
}
