/*
 * Shows a paged list of the items a user has collected in the discovery category, fetched from the
 * web service into a DiscoveryAdapter inside a pull-to-refresh layout. The user id arrives through
 * newInstance's arguments and is read in initView, which sets up the adapter, empty view and
 * listeners, then loads the first page. Refresh resets page to 1 and replaces the list, while
 * load-more advances page and appends. The click handlers look items up by position in the same
 * list passed to the adapter.
 */
package com.nornezo.quyue.ui.fragment.mine.collect

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity
import com.nornezo.quyue.ui.adapter.discovery.DiscoveryAdapter

import kotlinx.android.synthetic.main.empty_collect.view.*
import kotlinx.android.synthetic.main.fragment_discovery.*

import retrofit2.Call
import retrofit2.Response

class CollectDiscoveryFragment : BaseFragment() {
    private var userId: String? = null
    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }


    companion object {
        /**
         * Stores userId under the "userId" key that initView reads back.
         */
        fun newInstance(userId: String?): CollectDiscoveryFragment {
            val fragment = CollectDiscoveryFragment()
            val args = Bundle()
            args.putString("userId", userId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Accumulates rows across pages and is cleared only on a successful refresh, so load-more
     * appends after what is already shown.
     */
    private var list: MutableList<NewsClassifyRsp.ClassifyList>? = null
    /**
     * A 1-based page index sent with each request, which load-more increments before the call and
     * loadData rolls back if that call fails.
     */
    private var page = 1
    private var count = 10
    private lateinit var mAdapter: DiscoveryAdapter


    override fun initView() {
        userId = arguments?.getString("userId", "")
        list = mutableListOf<NewsClassifyRsp.ClassifyList>()
        mAdapter = DiscoveryAdapter()
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mAdapter
        mAdapter.isUseEmpty = true
        getEmptyView("发现")?.let {
            mAdapter.setEmptyView(it)
        }
        loadData(true)

        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // Closes the refresh animation after 2000 ms, whenever the response arrives.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, DiscoveryDetailActivity::class.java)
            list?.let {
                intent.putExtra("id", it[position].id)
            }
            activity?.let {
                it.startActivity(intent)
            }
        }
        // Only ivHead forwards clicks to the child listener below, which opens the poster's page
        // by their userid.
        mAdapter.addChildClickViewIds(R.id.ivHead)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val intent = Intent(context, CorpIdActivity::class.java)
            list?.let {
                intent.putExtra("focusUserId", it[position].userid)
            }
            startActivity(intent)
        }
    }

    private fun getEmptyView(name: String): View? {
        val emptyView = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        emptyView.tvEmpty.text = "还没有收藏相关" + name
        return emptyView
    }

    /**
     * isRefresh decides whether a success replaces or extends list and whether a failure undoes
     * page. For example, a load-more from page 2 sends page 3, and on failure page returns to 2,
     * so the next pull asks for 3 again.
     */
    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().favoritesList(
            "",
            userId,
            "1",
            "find",
            page,
            count,
            "1001",
            object : BaseCallBack<NewsClassifyRsp>() {
                override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    if (rsp != null) {
                        if (rsp.statusCode == 200) {
                            if (isRefresh) {
                                list?.clear()

                            }
                            rsp.data?.let {
                                // The last page stops further load-more in the layout.
                                if (it.lastPage) {
                                    srl?.finishLoadMoreWithNoMoreData()
                                }
                            }
                            rsp.data?.list?.let {
                                list?.addAll(it)
                            }
                            mAdapter.setList(list)

                        }
                    }
                    // This also covers a null body, since rsp?.statusCode is then null, which is
                    // not 200.
                    if (rsp?.statusCode != 200 && !isRefresh) page--
                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    if (!isRefresh) page--
                }
            })

    }

}
