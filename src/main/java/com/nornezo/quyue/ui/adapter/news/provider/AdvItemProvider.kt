/*
 * Renders an advertisement row by binding the pic image and the title. When the row is clicked and
 * link is neither null nor empty, it first issues a report through WebRetrofitService and then
 * opens the link. openWebSite is called right after the report request is made, not from its
 * callback.
 */
package com.nornezo.quyue.ui.adapter.news.provider

import android.view.View

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils

import retrofit2.Call
import retrofit2.Response

/**
 * 广告
 */
class AdvItemProvider(private val viewType: Int, private val layout: Int) :
    BaseItemProvider<NewsClassifyRsp.ClassifyList?>() {
    /**
     * Returns the constructor's viewType; NewsClassifyAdapter passes 4, the value its getItemType
     * returns for haspic 0.
     */
    override val itemViewType: Int get() {
        //用于区分类型
        return viewType
    }

    override val layoutId: Int get() {
        return layout
    }


    override fun convert(helper: BaseViewHolder, item: NewsClassifyRsp.ClassifyList?) {
        GlideUtils().getInstance()?.loadImage(
            MApplication.getContext(),
            item!!.pic,
            helper.getView(R.id.ivImg),
            R.mipmap.ic_default_item
        )
        helper.setText(R.id.tvTitle,item!!.title)
        // A new listener is set on every bind, so a recycled row always reports and opens the link
        // of the item it currently shows.
        helper.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A null or empty link makes the click do nothing: no report and no site opened.
                if(item.link!=null&&item.link!=""){
                    // The report carries the activity id, the item id as a string, the channel id
                    // and the plan id; the callback only defers to BaseCallBack.
                    WebRetrofitService.getInstance().reportAdsData("",item._activity_id,item.id.toString(),item.channelId,"2",item.plan_id,object :
                        BaseCallBack<BaseResponse>(){
                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                            super.onResponse(call, response)
                        }
                    })
                    MUtils.openWebSite(MApplication.getContext(),item.link!!)
                }
            }
        })
    }
}
