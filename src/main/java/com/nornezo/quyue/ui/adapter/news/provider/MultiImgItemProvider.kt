/*
 * Multi-image row, used for haspic 7 as type 3. It sets the category name, headline and friendly
 * time, and fills a nested three-column grid with the item's available picture URLs through a new
 * ImgAdapter.
 */
package com.nornezo.quyue.ui.adapter.news.provider

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.adapter.news.ImgAdapter
import com.nornezo.quyue.utils.TimeUtils

/**
 * 多张图片
 */
class MultiImgItemProvider(private val viewType: Int, private val layout: Int) :
    BaseItemProvider<NewsClassifyRsp.ClassifyList?>() {
    override val itemViewType: Int get() {
        //用于区分类型
        return viewType
    }

    override val layoutId: Int get() {
        return layout
    }


    override fun convert(helper: BaseViewHolder, item: NewsClassifyRsp.ClassifyList?) {
        helper.setText(R.id.tvTitle, item!!.category_name)

        //加载多张图
        val adapter = ImgAdapter()
        val recycler = helper.getView<RecyclerView>(R.id.mRecyclerView)
        val imgList = ArrayList<String>()
        // Layout manager and adapter are replaced on every bind, so a recycled row never keeps the
        // previous item's images; unlike NewsRecommendAdapter, no spacing decoration is added.
        recycler.layoutManager = GridLayoutManager(context, 3)
        recycler.adapter = adapter
        // URLs are added in pic, mpic, spic order with nulls skipped, so the grid holds zero to
        // three images and stays empty when none is set.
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
        helper.setText(R.id.tvTiTle, item.title)
        helper.setText(R.id.tvTime, TimeUtils.formatFriendly(item.pubdate))
    }
}
