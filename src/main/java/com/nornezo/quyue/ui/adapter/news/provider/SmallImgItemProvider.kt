/*
 * Small-image row, the fallback type 1 that NewsClassifyAdapter picks for any haspic other than 0,
 * 6 or 7. It loads pic into ivImg with a default picture and fills in the headline, category name
 * and friendly publish time.
 */
package com.nornezo.quyue.ui.adapter.news.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.TimeUtils

/**
 * 小图
 */
class SmallImgItemProvider(private val viewType: Int, private val layout: Int) :
    BaseItemProvider<NewsClassifyRsp.ClassifyList?>() {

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

        // The earlier item!! already throws on null, so this second !! cannot fail; tvTiTle gets
        // the headline and tvTitle the category.
        helper.setText(
            R.id.tvTiTle,
            item!!.title
        )
        helper.setText(R.id.tvTitle, item.category_name)
        helper.setText(R.id.tvTime, TimeUtils.formatFriendly(item.pubdate))
    }
}
