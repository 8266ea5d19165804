/*
 * Shows a user's liked discovery items as a paged list with pull-to-refresh and load-more.
 * newInstance puts the user id in the arguments, and initView reads it, sets up the adapter and
 * empty view, starts the first load and attaches the refresh, load-more and click listeners.
 * loadData fetches page `page` of `count` items and either replaces or extends `list`, then hands
 * `list` to the adapter. The click handlers look up rows in `list` by adapter position, so `list`
 * must match what the adapter shows.
 */
package com.nornezo.quyue.ui.fragment.mine.zan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity
import com.nornezo.quyue.ui.adapter.discovery.DiscoveryAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import retrofit2.Call
import retrofit2.Response

class ZanDiscoveryFragment: BaseFragment() {
    private lateinit var mAdapter: DiscoveryAdapter
    /**
     * Null until initView creates it; after that it is the one list the adapter is given on every
     * successful load.
     */
    private var list: MutableList<NewsClassifyRsp.ClassifyList>? = null
    private var userId: String? = null
    /**
     * One-based page cursor. Refresh resets it to 1 and load-more raises it before the request; a
     * failed load-more lowers it again, so page 3 failing returns to 2 and the next load-more asks
     * for 3 again.
     */
    private var page: Int = 1
    /**
     * Page size sent with every request.
     */
    private var count: Int = 10

    companion object {
        fun newInstance(userId: String?): ZanDiscoveryFragment {
            val fragment = ZanDiscoveryFragment()
            val bundle = Bundle()
            // A null id is stored as null; getString with a default in initView then yields the
            // empty string.
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }

    override fun initView() {
        arguments?.let {
            // Bundle.getString returns the default both when the key is missing and when it maps
            // to null.
            userId = it.getString("userId", "")
        }
        list = ArrayList()
        mAdapter = DiscoveryAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // With this set, the empty view from getEmptyView shows whenever the adapter's list is
        // empty.
        mAdapter.isUseEmpty = true
        val emptyView = getEmptyView("发现")
        if (emptyView != null) {
            mAdapter.setEmptyView(emptyView)
        }
        // The first load counts as a refresh, so it clears `list` before filling it.
        loadData(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData(true)
                // Closes the indicator after 2000 ms whether or not the request has finished.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                loadData(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)
            }
        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                DiscoveryDetailActivity::class.java.let {
                    val intent = Intent(activity, it)
                    if (list != null) {
                        // Position indexes `list` directly, which holds because the adapter was
                        // last given this same list.
                        intent.putExtra("id", list!![position].id)
                    }
                    activity?.startActivity(intent)
                }
            }
        })
        mAdapter.addChildClickViewIds(R.id.ivHead)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val intent = Intent(context, CorpIdActivity::class.java)
                if (list != null) {
                    intent.putExtra("focusUserId", list!![position].userid)
                }
                startActivity(intent)
            }

        })
    }

    private fun getEmptyView(name: String): View {
        // Inflated against the RecyclerView with attach false, so the empty layout gets its layout
        // params without being added.
        val emptyView = layoutInflater.inflate(R.layout.empty_collect, requireView().findViewById<RecyclerView>(R.id.rv), false)
        emptyView.findViewById<TextView>(R.id.tvEmpty).text = "还没有点赞相关${name}"
        return emptyView
    }

    private fun loadData(isRefresh: Boolean) {
        // Asynchronous; `page` and `count` are read when the call is made, not when the response
        // arrives.
        WebRetrofitService.getInstance().favoritesList("", userId, "0", "find", page, count, "1001", object : BaseCallBack<NewsClassifyRsp>() {
            override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                super.onResponse(call, response)
                // Only status 200 counts as success; any other status, like onFailure, rolls
                // `page` back on a load-more.
                if (response.body()?.statusCode == 200) {
                    // A refresh empties the list before appending, so the new page replaces the
                    // old rows; a load-more appends to them.
                    if (isRefresh) {
                        if (list != null) {
                            list!!.clear()
                        }
                    }
                    if (response.body()?.data != null && response.body()?.data!!.lastPage) {
                        // view may be null if the fragment's view was destroyed before the
                        // response arrived; the no-more-data state stops further load-more calls.
                        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMoreWithNoMoreData()
                    }
                    if (response.body()?.data != null && response.body()?.data!!.list != null) {
                        if (list != null) {
                            list!!.addAll(response.body()?.data!!.list!!)
                        }
                    }
                    // Called even when data is null, so a successful refresh with no items leaves
                    // the list empty and the empty view showing.
                    mAdapter.setList(list)
                } else if (!isRefresh) page--
            }

            override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                super.onFailure(call, t)
                if (!isRefresh) page--
            }
        })
    }

}
