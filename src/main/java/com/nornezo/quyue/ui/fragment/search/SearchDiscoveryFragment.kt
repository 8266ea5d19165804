/*
 * Runs a paged search with the "find" argument and shows the results in a list. newInstance sets
 * the search text, goes back to page 1 and runs a refreshing load. Each successful response either
 * replaces the shared list (refresh) or appends to it (load more), then hands the whole list to
 * the adapter. Tapping a row or its head image opens a screen with that row's id or userid. The
 * click handlers read from the same list by position.
 */
package com.nornezo.quyue.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity
import com.nornezo.quyue.ui.adapter.discovery.DiscoveryAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Response

// 发现
class SearchDiscoveryFragment : BaseFragment() {

    /**
     * The text sent with each request. It stays null until newInstance sets it.
     */
    private var content: String? = null

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }

    /**
     * The page to request next. Refresh and newInstance reset it to 1, and a failed load-more
     * takes it back one step.
     */
    private var page = 1
    private var count = 10

    override fun initView() {
        // Both gestures start disabled, so no paging can happen before the first fetch. loadData
        // enables them only after a successful refreshing response.
        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadMore(false)

        list = mutableListOf()
        mAdapter = DiscoveryAdapter()
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter.isUseEmpty = true
        
        val emptyView = getEmptyView("发现")
        if (emptyView != null) {
            mAdapter.setEmptyView(emptyView)
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            page = 1
            loadData(true)
            // This closes the header after a fixed delay, whether or not the response has arrived.
            view!!.findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)

        }
        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener {
            // The page advances before the request; a failed or non-200 response leaves the list
            // unchanged and gives the page back.
            page++
            loadData(false)
            view!!.findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)

        }

        // The position indexes into list, which holds the same rows that were passed to the
        // adapter through setList.
        mAdapter.setOnItemClickListener { _, _, position ->
            activity?.startActivity(Intent(activity, DiscoveryDetailActivity::class.java).apply {
                putExtra("id", list[position].id)
            })
        }
        mAdapter.addChildClickViewIds(R.id.ivHead)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            startActivity(Intent(context, CorpIdActivity::class.java).apply {
                putExtra("focusUserId", list[position].userid)
            })
        }
    }

    /**
     * The RecyclerView is passed only for layout params, and false keeps the view detached so the
     * adapter can own it. For example, name "发现" gives "还没有相关发现".
     */
    private fun getEmptyView(name: String): View? {
        val emptyView = layoutInflater.inflate(
            R.layout.empty_collect, view!!.findViewById<RecyclerView>(R.id.rv), false
        )
        val emptyTv = emptyView.findViewById<TextView>(R.id.tvEmpty)
        emptyTv.text = "还没有相关$name"
        return emptyView
    }

    private lateinit var mAdapter: DiscoveryAdapter
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().searchPage("", content, "find", page, count, "1001", object :
            BaseCallBack<NewsClassifyRsp?>() {
            override fun onResponse(call: Call<NewsClassifyRsp?>, response: Response<NewsClassifyRsp?>) {
                super.onResponse(call, response)
                val rsp = response.body()
                // For example, if a load-more moved page from 2 to 3, a null body or a non-200
                // status sets it back to 2.
                if (rsp?.statusCode != 200 && !isRefresh) page--
                if (rsp != null) {
                    if (rsp.statusCode == 200) {
                        if (isRefresh) {
                            view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
                            view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableLoadMore(true)
                            list.clear()
                        }
                        // This marks the end so further load-more gestures stop requesting.
                        if (rsp.data?.lastPage == true) {
                            view?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMoreWithNoMoreData()
                        }
                        response.body()?.data?.list?.let {
                            list.addAll(it)
                        }
                        // The full list is passed every time, so the adapter shows the cleared or
                        // extended contents.
                        mAdapter.setList(list)
                    }
                }
            }

            override fun onFailure(call: Call<NewsClassifyRsp?>, t: Throwable) {
                super.onFailure(call, t)
                // A failed refresh leaves both page and list unchanged.
                if (!isRefresh) page--
            }
        })
    }

    /**
     * This reconfigures the existing instance rather than creating one. It needs the view to exist
     * because it calls view!!.
     */
    fun newInstance(searchContent: String) {
        this.content = searchContent
        page = 1
        // This clears the end-of-data state that an earlier query's last page may have set.
        view!!.findViewById<SmartRefreshLayout>(R.id.srl).setNoMoreData(false)
        loadData(true)
    }

    companion object {
        val TAG: String = SearchDiscoveryFragment::class.java.simpleName
    }
}
