/*
 * Shows search results of type "question" as a paged list, loaded through searchPage, where each
 * row opens a detail screen or a share dialog that can toggle a favorite. A caller passes the
 * query to newInstance, which resets paging and triggers a refreshing load. The field list is both
 * the adapter's data and the source the click handlers index into. The field page is the cursor:
 * load-more advances it and failed loads roll it back. newInstance touches srl, so it must run
 * only after the fragment's view exists.
 */
package com.nornezo.quyue.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.WenWenDetailActivity
import com.nornezo.quyue.ui.adapter.WenWenAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_act.*

import retrofit2.Call
import retrofit2.Response

//搜索结果 问问Fragment
class SearchWenWenFragment : BaseFragment() {
    private var content: String? = null

    companion object {
        val TAG = SearchWenWenFragment::class.java.simpleName
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    /**
     * page is 1-based and count is the page size sent with every request.
     */
    private var page = 1
    private var count = 10
    override fun initView() {
        // Both gestures stay off until the first successful refresh in loadData enables them, so
        // the user cannot page before a query has been loaded.
        srl.setEnableRefresh(false)
        srl.setEnableLoadMore(false)
        list = mutableListOf()
        mAdapter = WenWenAdapter()

        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        mAdapter.isUseEmpty = true
        mAdapter.setEmptyView(getEmptyView("问问"))
        srl.setOnRefreshListener {
            // 刷新逻辑
            page = 1
            loadData(true)
            // The spinner is closed after a fixed delay, whether or not the request has returned
            // by then.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // 加载更多逻辑
            page++
            loadData(false)
            // page is already incremented before this load; loadData decrements it again if the
            // load fails.
            srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { adapter, view, position
            -> startActivity(Intent(activity, WenWenDetailActivity::class.java).apply {
                putExtra("pos", position)
                // The !! throws if the tapped item has a null id.
                putExtra("id", list[position].id!!)
                putExtra("enterpriseId", list[position].channelId)
            })
        }
        mAdapter.addChildClickViewIds(R.id.share)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (list.size > 0) {
                val bottomDialog = context?.let {
                    NewsShareDialog(
                        it,
                        position,
                        list[position]._isfavorite,
                        list[position].id!!,
                        "question",
                        "question",
                        "1001"
                    )
                }
                bottomDialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The local flag is set before the request is sent, so the row
                            // reflects the choice at once.
                            list[position]._isfavorite = favorite
                            //收藏
                            WebRetrofitService.getInstance().isFavorites(
                                "",
                                AcKeeper.getUserId(),
                                list[position].id.toString(),//当前收藏的id值
                                favorite.toString(),//是否收藏
                                null,
                                "question",//type
                                list[position].topics,
                                "1001",
                                object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse>, response: Response<BaseResponse>
                                    ) {
                                        super.onResponse(call, response)
                                        val rsp = response.body()
                                        // A missing body also ends up here, since a null
                                        // statusCode is not 200.
                                        if (rsp?.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                        }
                                    }
                                })
                        } else {
                            // When not logged in, nothing is sent; the login screen opens instead.
                            startActivity(Intent(activity, LoginPhoneActivity::class.java))
                        }
                    }
                })
                XPopup.Builder(context).autoOpenSoftInput(true).isDestroyOnDismiss(true)
                    .asCustom(bottomDialog)
                    .show()
            }
        }
    }

    private fun getEmptyView(name: String): View {
        // Passing rv as parent without attaching lets the empty view take layout params suited to
        // the RecyclerView.
        val emptyView = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val tv = emptyView.findViewById<TextView>(R.id.tvEmpty)
        tv.text = "还没有相关$name"
        return emptyView
    }

    private lateinit var mAdapter: WenWenAdapter
    internal lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    /**
     * isRefresh decides whether results replace the list or are appended, and whether a failure
     * should undo the page increment done by load-more.
     */
    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance()
            .searchPage(
                "",
                content,
                "question",
                page,
                count,
                "1001",
                object : BaseCallBack<NewsClassifyRsp>() {
                    override fun onResponse(
                        call: Call<NewsClassifyRsp>,
                        response: Response<NewsClassifyRsp>
                    ) {
                        super.onResponse(call, response)
                        val rsp = response.body()
                        // A null body gives a null statusCode and falls to the else branch.
                        if (rsp?.statusCode == 200) {
                            if (isRefresh) {
                                srl?.setEnableRefresh(true)
                                srl?.setEnableLoadMore(true)
                                // Only a refresh clears old results; load-more keeps them and
                                // appends the new page.
                                list.clear()
                            }
                            
                            rsp.data?.let {
                            // When the server marks the last page, the footer switches to its
                            // no-more-data state, which newInstance clears again for the next
                            // query.
                            if (it.lastPage) {
                                srl?.finishLoadMoreWithNoMoreData()
                            }}
                            response.body()?.data?.list?.let { list.addAll(it) }
                            mAdapter.setList(list)
                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        // For example, if loading page 3 fails, page drops back to 2, so the next
                        // load-more requests page 3 again.
                        if (!isRefresh) page--
                    }
                })
    }

    /**
     * Despite the name, this builds nothing: it stores the query, resets page to 1, clears the
     * no-more-data state and reloads.
     */
    fun newInstance(searchContent: String) {
        content = searchContent
        page = 1
        srl.setNoMoreData(false)
        loadData(true)
    }
}
