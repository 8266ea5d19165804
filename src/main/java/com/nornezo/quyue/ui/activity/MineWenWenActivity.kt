/*
 * Shows a paged, pull-to-refresh list of the questions belonging to the user id passed in the
 * launching intent, and lets each one be opened or favorited. initView wires the list, refresh
 * callbacks and click handlers, then loadData fetches the page held in page. Replies land in the
 * shared list, which the click handlers index by adapter position. A refresh replaces the list and
 * load-more appends to it. Favoriting goes through a share dialog whose collect callback updates
 * the item's flag and posts it when logged in, and opens login otherwise.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.adapter.MineAllWenWenAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.comment_srv_with_toolbar.*
import retrofit2.Call
import retrofit2.Response

class MineWenWenActivity : BaseActivity() {
    var userId: String? = null
    /**
     * Backing data for the adapter. The item and child click handlers read entries from it by
     * adapter position.
     */
    private lateinit var list : MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: MineAllWenWenAdapter
    /**
     * Pages start at 1. A refresh resets this to 1, and load-more increments it before requesting
     * and steps it back if that request fails.
     */
    private var page = 1
    /**
     * Page size sent with every request.
     */
    private var count = 10

    override fun setToolbar() {
        setBarLeftTitle("我的问问")
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.comment_srv_with_toolbar
    }

    override fun initView() {
        userId = intent.getStringExtra("userId")
        list = ArrayList()
        mAdapter = MineAllWenWenAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        // The first load counts as a refresh, so page stays 1 and a failure does not step it back.
        loadData(true)
        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // The indicator closes on a fixed 2000 ms delay, not when the request returns.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            page += 1
            loadData(false)
            srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, WenWenDetailActivity::class.java)
            intent.putExtra("pos", position)
            // Throws if the item has no id.
            intent.putExtra("id", list[position]?.id!!)
            intent.putExtra("enterpriseId", list[position]?.channelId)
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.iv_collection)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (list.size > 0) {
                val dialog = NewsShareDialog(
                    this, position,
                    list[position].get_isfavorite(),
                    list[position].id,
                    "question",
                    "question",
                    "1001"
                )
                dialog.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The local flag changes before the request is sent. A non-200 reply
                            // shows a toast, and any failure puts the flag back.
                            val old = list[position].get_isfavorite()
                            // Example: an item at flag 0 that the dialog reports as 1 shows 1 at
                            // once. If the reply is not 200 or the call fails, it goes back to 0.
                            list[position].set_isfavorite(favorite)
                            WebRetrofitService.getInstance().isFavorites("", AcKeeper.getUserId(), list[position].id.toString(), favorite.toString(), null, "question",
                                list[position].topics, "1001", object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                        super.onResponse(call, response)
                                        if (response.body()?.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                            // getOrNull skips the rollback instead of throwing if
                                            // a refresh has shrunk the list before the reply
                                            // arrives.
                                            list.getOrNull(position)?.set_isfavorite(old)
                                        }
                                    }

                                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                        super.onFailure(call, t)
                                        list.getOrNull(position)?.set_isfavorite(old)
                                    }
                                })
                        } else {
                            // When not logged in, the flag is left untouched and the login screen
                            // opens instead.
                            val intent = Intent(this@MineWenWenActivity, LoginPhoneActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
                // The popup is destroyed on dismiss, so each tap builds a new NewsShareDialog.
                XPopup.Builder(this)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog).show()
            }
        }
    }

    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().getMyQuestion("", userId, page, count, object :
            BaseCallBack<NewsClassifyRsp>() {
            override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                super.onResponse(call, response)
                // A load-more whose reply is not 200, including a null body, undoes its increment.
                // Example: page goes from 2 to 3, the reply fails, page returns to 2 and the next
                // load-more asks for 3 again.
                if (response.body()?.statusCode != 200 && !isRefresh) page--
                response.body()?.run {
                    if (statusCode == 200) {
                        if (isRefresh) {
                            list.clear()
                        }
                        data?.run {
                            // The last page disables further load-more until the layout is reset.
                            if (lastPage) {
                                srl.finishLoadMoreWithNoMoreData()
                            }
                        }
                        // After a refresh this refills the cleared list. After load-more it
                        // appends to the pages already shown.
                        data?.let { list.addAll(it.list) }
                        list?.let {
                            mAdapter.setList(list)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                super.onFailure(call, t)
                // A failed refresh leaves both page and the list as they were.
                if (!isRefresh) page--
            }
        })
    }
}
