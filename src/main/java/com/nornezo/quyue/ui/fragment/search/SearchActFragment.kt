/*
 * Shows paged search results for activities and lets the user open an item or change its favorite
 * state. Refresh and load-more start disabled; newInstance stores the query, resets paging and
 * runs a refresh load, and a successful refresh turns both gestures on. loadData either replaces
 * or extends the fragment's own list, then hands the whole list to the adapter. Row positions from
 * the adapter index straight into that list, both for opening ActDetailActivity and for the share
 * dialog's favorite callback, which updates the row locally before telling the server.
 */
package com.nornezo.quyue.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.ActDetailActivity
import com.nornezo.quyue.ui.adapter.act.ActAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_act.*
import retrofit2.Call
import retrofit2.Response

class SearchActFragment: BaseFragment() {
    companion object {
        val TAG: String = SearchActFragment::class.java.simpleName
    }

    /**
     * Page number sent with each search; load-more raises it before the request and loadData
     * lowers it again on failure, so after a failed load-more from page 2 to 3 the next attempt
     * asks for 3 again.
     */
    private var page = 1
    /**
     * Page size sent with every search request.
     */
    private var count = 10
    /**
     * Query text sent by loadData; stays null until newInstance sets it.
     */
    private var content:String?= null
    /**
     * Fragment-owned rows that click handlers index by adapter position, so it must hold exactly
     * what the adapter shows; loadData keeps them aligned by passing this same list to setList
     * after each change.
     */
    private lateinit var list:MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: ActAdapter


    override fun setContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    override fun initView() {
        // Both gestures stay off until a refresh load succeeds, so neither can fire before a query
        // has been searched.
        srl.setEnableRefresh(false)
        srl.setEnableLoadMore(false)
        list = ArrayList()
        mAdapter = ActAdapter()
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter

        // Shown whenever the adapter has no rows, such as a search with no matches.
        mAdapter.isUseEmpty = true
        mAdapter.setEmptyView(getEmptyView("活动"))

        srl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData(true)
                // The header is closed after a fixed 2000 ms delay, not when the response arrives.
                srl.finishRefresh(2000)
            }
        })

        srl.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; loadData gives it back if the load fails.
                page++
                loadData(false)
                srl.finishLoadMore(2000)
            }
        })

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val intent = Intent(activity, ActDetailActivity::class.java)
                intent.putExtra("pos", position)
                intent.putExtra("id", list[position].id)
                intent.putExtra("tips", list.get(position)?.category_name)
                startActivity(intent)
            }
        })

        mAdapter.addChildClickViewIds(R.id.llMore)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.llMore -> {
                        // Skips the dialog when no rows are loaded.
                        if (list.size > 0) {
                            val newsShareDialog =
                                context?.let {
                                    NewsShareDialog(
                                        it,
                                        position,
                                        list[position].get_isfavorite(),
                                        list[position].id,
                                        "article",
                                        "activity",
                                        "1001"
                                    )
                                }
                            // The dialog is null when the fragment has no context, and the safe
                            // call then skips the listener.
                            newsShareDialog?.setOnCollectListener(object : OnCollectListener {
                                override fun onCollect(pos: Int, favorite: Int) {
                                    //收藏或取消收藏
                                    list[position].set_isfavorite(favorite)
                                    mAdapter.notifyItemChanged(position)

                                    //建立收藏或取消收藏关系
                                    WebRetrofitService.getInstance().isFavorites(
                                        "",
                                        AcKeeper.getUserId(),
                                        list[position].id.toString(),
                                        favorite.toString(),
                                        null,
                                        "activity",
                                        list[position].title,
                                        "1001",
                                        object : BaseCallBack<BaseResponse>() {
                                            override fun onResponse(
                                                call: Call<BaseResponse>,
                                                response: Response<BaseResponse>
                                            ) {
                                                super.onResponse(call, response)
                                                val collectRsp = response.body()
                                                if (collectRsp == null ||collectRsp.statusCode!=200) MUtils.showToast(
                                                    "网络连接失败，请稍后重试～"
                                                )
                                            }
                                        })
                                }
                            })

                            // The popup is destroyed on dismiss, so each tap builds a fresh
                            // dialog.
                            XPopup.Builder(context).autoOpenSoftInput(true).isDestroyOnDismiss(true).asCustom(newsShareDialog).show()

                        }
                    }
                }
            }
        })
    }

    /**
     * Inflated against rv without attaching it; for example getEmptyView("活动") gives the text
     * "还没有相关活动".
     */
    private fun getEmptyView(name:String):View{

        val empty_view =
            this.layoutInflater.inflate(
                R.layout.empty_collect, rv, false
            )
        empty_view.findViewById<TextView>(R.id.tvEmpty).text="还没有相关"+name
        return empty_view
    }

    /**
     * isRefresh true clears the list and replaces it with the returned page; false appends the
     * page to the rows already shown.
     */
    private fun loadData(isRefresh:Boolean) {

        WebRetrofitService.getInstance().searchPage(
            "",
            content,
            "activity",
            page,
            count,
            "1001",
            object : BaseCallBack<NewsClassifyRsp>() {
                override fun onResponse(
                    call: Call<NewsClassifyRsp>,
                    response: Response<NewsClassifyRsp>
                ) {
                    super.onResponse(call, response)
                    val classifyRsp = response.body()
                    // On a null body or a status other than 200, the list and paging switches are
                    // left as they are, and a failed load-more gives its page back.
                    if (classifyRsp != null && classifyRsp.getStatusCode() == 200) {
                        if (isRefresh)
                        {
                            // The first successful refresh is what enables both gestures.
                            srl?.setEnableRefresh(true)
                            srl?.setEnableLoadMore(true)
                            list.clear()
                        }
                        // On the last page the footer switches to no-more-data, which blocks
                        // load-more until newInstance clears that state.
                        if(classifyRsp.data!=null&&classifyRsp.data.lastPage)
                        {
                            srl?.finishLoadMoreWithNoMoreData()
                        }
                        if(response.body()?.data?.list!=null)
                            list.addAll(response.body()?.data?.list!!)
                        // The same list object is handed over every time, so the adapter always
                        // receives all accumulated rows.
                        mAdapter.setList(list)
                    } else if (!isRefresh) page--
                }

                // On a network failure the list is left as it is, and only a load-more page is
                // given back.
                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    if (!isRefresh) page--
                }
            })
    }

    /**
     * Starts a new search: page 1 and setNoMoreData(false) ensure that a previous query which
     * reached its last page does not block load-more for this one. It uses srl directly, so it
     * must run after the view exists.
     */
    fun newInstance(searchContent:String){
        content = searchContent
        page = 1
        srl.setNoMoreData(false)
        loadData(true)
    }

}
