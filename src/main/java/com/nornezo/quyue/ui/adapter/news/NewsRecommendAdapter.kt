/*
 * Recommendation list where every ClassifyList row uses the multi-image layout. Headline, category
 * name and friendly publish time go into text views, and up to three picture URLs fill a nested
 * three-column grid through a fresh ImgAdapter on each bind.
 */
package com.nornezo.quyue.ui.adapter.news

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TimeUtils
import com.nornezo.quyue.widget.GridSpacingItemDecoration

/**
 * 新闻推荐列表
 */
class NewsRecommendAdapter :
    BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_news_multi_img) {
    override fun convert(helper: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        // tvTiTle holds the headline and tvTitle the category name; the two ids differ only in
        // letter case.
        helper.setText(R.id.tvTiTle, item.title)
        helper.setText(R.id.tvTitle, item.category_name)
        helper.setText(R.id.tvTime, TimeUtils.formatFriendly(item.pubdate))
        // A new ImgAdapter per bind replaces whatever adapter a recycled row held, so old images
        // never linger.
        val adapter = ImgAdapter()
        val recycler = helper.getView<RecyclerView>(R.id.mRecyclerView)
        recycler.layoutManager = GridLayoutManager(context, 3)
        // 复用的 item 已有间距装饰，避免重复叠加
        if (recycler.itemDecorationCount == 0) {
            recycler.addItemDecoration(
                GridSpacingItemDecoration(3, MUtils.dp2px(context, 7f), false)
            )
        }
        recycler.adapter = adapter
        // Order is pic, mpic, spic with nulls skipped; for example, only pic and spic set gives a
        // two-image grid.
        val imgList = ArrayList<String>()
        if (item.pic != null) {
            imgList.add(item.pic!!)
        }
        if (item.mpic != null) {
            imgList.add(item.mpic!!)
        }
        if (item.spic != null) {
            imgList.add(item.spic!!)
        }
        adapter.setList(imgList)
    }
}
