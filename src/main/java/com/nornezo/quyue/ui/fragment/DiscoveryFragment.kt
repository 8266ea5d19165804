/*
 * Shows a pull-to-refresh, paged list under a header holding a title, a link to the product screen
 * and a horizontal row of icons. initView builds both adapters and the header, then starts the
 * first load; the refresh and load-more listeners change page and call loadData again. On a
 * refresh, loadData also reloads the icon row. While contentId is 0 it first fetches a
 * classification list to pick the contentId and only then fetches the page; after that it fetches
 * pages directly. The list field backs the main adapter, and the click handlers read it by
 * position.
 */
package com.nornezo.quyue.ui.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.DiscoveryDetailActivity
import com.nornezo.quyue.ui.activity.ProductAppActivity
import com.nornezo.quyue.ui.adapter.discovery.DiscoveryAdapter
import com.nornezo.quyue.ui.adapter.discovery.DiscoveryIconAdapter
import com.nornezo.quyue.utils.MUtils

import kotlinx.android.synthetic.main.fragment_discovery.*

import retrofit2.Call
import retrofit2.Response

class DiscoveryFragment: BaseFragment(){

    companion object {

        val TAG: String = DiscoveryFragment::class.java.simpleName

    }

    /**
     * Created in initView, then filled by the page callbacks in loadData through setList.
     */
    lateinit var mAdapter: DiscoveryAdapter
    /**
     * Zero means not resolved yet, so loadData asks for the classification list first. If no entry
     * has caterender_type 14, it stays 0 and the next load asks again.
     */
    var contentId = 0
    /**
     * Cleared on a refresh and appended to on load-more. The same object is handed to mAdapter,
     * and the click handlers index into it with the adapter position.
     */
    var list: MutableList<NewsClassifyRsp.ClassifyList>? = null
    /**
     * Pages start at 1 and hold count items each; a refresh resets to 1 and load-more increments
     * before requesting, and back again if that request fails.
     */
    var page = 1
    var count = 10

    /**
     * Holds the latest header response and is used only to feed appIconAdapter.
     */
    private var headerList: MutableList<ApkProductRsp.Data> = mutableListOf()

    /**
     * Bound in getHeaderView, so getHeaderView must run before initView sets the title or the
     * click listener.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvMore: TextView
    private lateinit var rvHead: RecyclerView

    private lateinit var appIconAdapter:DiscoveryIconAdapter

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {

        return inflater.inflate(R.layout.fragment_discovery, container,false)

    }

    override fun initView() {

        list = mutableListOf()

        mAdapter = DiscoveryAdapter()
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mAdapter

        // Inflating the header also binds tvTitle, tvMore and rvHead, which are used further down
        // in this method.
        val  recyclerHeader = getHeaderView()

        if (recyclerHeader != null) {
            mAdapter.setHeaderView(recyclerHeader)
        }

        // The refresh flag makes this first load fetch the header icons as well as page 1.
        loadData(true)

        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // Called right after the request is sent, not from its callback, so the indicator does
            // not wait for the response.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // Incremented before the request. In the direct-page branch, a failed request
            // decrements it again.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }

        tvTitle.text = "发现好物"
        //加载头部的图标
        appIconAdapter = DiscoveryIconAdapter()
        rvHead.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL,false)
        rvHead.adapter = appIconAdapter

        tvMore.setOnClickListener {
            context?.startActivity(Intent(activity,ProductAppActivity::class.java))
        }

        // The clicked position indexes list to get the id passed as the "id" extra.
        mAdapter.setOnItemClickListener { _, _, position ->
            activity?.startActivity(Intent(activity,DiscoveryDetailActivity::class.java).apply {
                list?.let {
                    putExtra("id",it[position].id)
                }
            })
        }
        // Only views registered here trigger the child listener below. Other taps go to the item
        // listener.
        mAdapter.addChildClickViewIds(R.id.ivHead)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                startActivity(Intent(context, CorpIdActivity::class.java).apply {
                    this@DiscoveryFragment.list?.let {
                        putExtra("focusUserId",it[position].userid)
                    }
                })
            }
        })

    }

    private fun loadDataHeader(){
        // If statusCode is not 200, nothing changes and the icon row keeps its old entries.
        WebRetrofitService.getInstance().getApkProductData("", "find", "1001",
            object : BaseCallBack<ApkProductRsp>() {
                override fun onResponse(call: Call<ApkProductRsp>, response: Response<ApkProductRsp>) {
                    super.onResponse(call, response)
                    if (response.body()?.statusCode == 200) {
                        // Each refresh replaces the entries, and only the first entry's
                        // contentList feeds the icon row.
                        headerList.clear()
                        response.body()?.data?.let { headerList.addAll(it) }

                        if (headerList.size > 0){
                            // If the first entry has no contentList, headerList is still replaced
                            // but the icon row is left as it was.
                            if (headerList[0]?.contentList?.size ?:0>0){
                                appIconAdapter.setList(headerList[0]?.contentList )
                            }
                        }
                    }
                }
            })
    }

    private fun getHeaderView(): View {
        // Passing rv with false gives the header layout params without attaching it; the adapter
        // adds it as its header.
        val recyclerHeader: View = layoutInflater.inflate(R.layout.head_discovery, rv, false)
        tvTitle = recyclerHeader.findViewById(R.id.tvTitle)
        tvMore = recyclerHeader.findViewById(R.id.tvMore)
        rvHead = recyclerHeader.findViewById(R.id.rv)
        return recyclerHeader
    }

    private fun loadData(isRefresh: Boolean) {

        // Only refreshes reload the icons, so load-more leaves the icon row unchanged.
        if (isRefresh) {
            loadDataHeader()
        }

        if (contentId == 0) {

            WebRetrofitService.getInstance().classify("", "find", "1001",
                object : BaseCallBack<ClassifyRsp>() {
                    override fun onResponse(call: Call<ClassifyRsp>, response: Response<ClassifyRsp>) {
                        super.onResponse(call, response)
                        if (response.body()?.statusCode == 200) {
                            response.body()?.data?.let {
                                val defaultList = it.defaultList
                                // Returns from onResponse, so no page request is sent and the list
                                // stays as it was.
                                if (defaultList.isNullOrEmpty()) return

                                // The first match wins. For types [3, 14, 14], contentId becomes
                                // the id at index 1.
                                for (i in 0 until defaultList.size) {
                                    if (defaultList[i].caterender_type == 14) {
                                        contentId = defaultList[i].id
                                        break
                                    }
                                }

                                // Runs only after the classification request succeeds. It uses the
                                // page value held when this callback runs.
                                WebRetrofitService.getInstance().getFindPageData("", contentId.toString(), page, count, "1001",object : BaseCallBack<NewsClassifyRsp>(){
                                    override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                                        super.onResponse(call, response)
                                        if(response.body()?.statusCode == 200){
                                            // Clearing before appending makes a refresh replace
                                            // the list instead of growing it.
                                            if (isRefresh)list?.clear()
                                            // When the server marks the last page, further
                                            // load-more is switched off.
                                            if (response.body()?.data?.lastPage == true)srl?.finishLoadMoreWithNoMoreData()
                                            response.body()?.data?.list?.let { list?.addAll(it) }
                                            if (list != null) {
                                                mAdapter.setList(list)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }

                    override fun onFailure(call: Call<ClassifyRsp>, t: Throwable) {
                        MUtils.showToast("服务器连接失败，请稍后重试～")
                    }
                })
        } else {
            // Taken once contentId is known. This is the only branch that undoes a failed
            // load-more.
            WebRetrofitService.getInstance().getFindPageData("", contentId.toString(), page, count, "1001",object : BaseCallBack<NewsClassifyRsp>(){
                override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                    super.onResponse(call, response)
                    if(response.body()?.statusCode == 200){
                        if (isRefresh)list?.clear()
                        if (response.body()?.data?.lastPage == true)srl?.finishLoadMoreWithNoMoreData()
                        response.body()?.data?.list?.let { list?.addAll(it) }
                        if (list != null) {
                            mAdapter.setList(list)
                        }
                    } else if (!isRefresh) page--
                }

                // Undoes the increment from the load-more listener, so the next load-more retries
                // the same page. For example, a failed request for page 3 sets page back to 2, and
                // the next load-more asks for page 3 again.
                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    if (!isRefresh) page--
                }
            })
        }
    }

    /**
     * Each time the fragment becomes visible, every Jzvd player is released.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Jzvd.releaseAllVideos()
        }
    }
}
