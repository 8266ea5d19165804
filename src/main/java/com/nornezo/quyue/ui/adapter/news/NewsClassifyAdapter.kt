/*
 * Multi-type news list in which each ClassifyList item is routed by its haspic value to one of
 * four item providers, each tied to its own layout. The number getItemType returns must equal the
 * viewType given to a provider in init, so both places have to change together.
 */
package com.nornezo.quyue.ui.adapter.news

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.adapter.news.provider.AdvItemProvider
import com.nornezo.quyue.ui.adapter.news.provider.BigImgItemProvider
import com.nornezo.quyue.ui.adapter.news.provider.MultiImgItemProvider
import com.nornezo.quyue.ui.adapter.news.provider.SmallImgItemProvider

class NewsClassifyAdapter : BaseProviderMultiAdapter<NewsClassifyRsp.ClassifyList?>() {

    init {
        //添加四种类型的 ItemProvider
        addItemProvider(BigImgItemProvider(2, R.layout.item_news_big_img))
        addItemProvider(AdvItemProvider(4, R.layout.item_news_adv_img))
        addItemProvider(SmallImgItemProvider(1, R.layout.item_news_small_img))
        addItemProvider(MultiImgItemProvider(3, R.layout.item_news_multi_img))
    }

    /**
     * Example: haspic 6 gives type 2, the big-image row; haspic 5 or any other unlisted value
     * falls to type 1, the small-image row. A null item at position throws through !!.
     */
    override fun getItemType(data: List<NewsClassifyRsp.ClassifyList?>, position: Int): Int {
        //根据数据特征返回对应的类型
        return when(data[position]!!.haspic){
            0 -> 4 //广告
            6 -> 2 //一张图
            7 -> 3 //多张图
            else -> 1 //小图
        }
    }
}
