/*
 * Shows video search results in a paged list inside a refresh layout. A search starts when the
 * host calls newInstance(searchContent) on a created fragment: it stores the query, resets paging
 * and runs loadData(true). Successful pages go into both the local list and the adapter, so list
 * indexes match adapter positions. The like and share/favourite handlers change the matching list
 * item first and then post the change to the server. Video playback is released when the playing
 * row scrolls out of view or when the fragment pauses.
 */
package com.nornezo.quyue.ui.fragment.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.adapter.video.NormalVideoAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.nornezo.quyue.widget.listener.OnZanListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_video_normal.*

import retrofit2.Call
import retrofit2.Response

class SearchVideoFragment:BaseFragment() {

    companion object{
        /**
         * Builds the fragment with the given type string stored in its arguments Bundle under the
         * key "type".
         */
        fun newInstance(type:String) : SearchVideoFragment{
            val fragment = SearchVideoFragment()
            val bundle = Bundle()
            bundle.putString( "type",type)
            fragment.arguments = bundle
            return fragment
        }
    }
    private lateinit var mAdapter: NormalVideoAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * One-based page number sent to searchPage. Load more raises it before the request, and a
     * failed request lowers it again.
     */
    private var page = 1
    private var count = 10
    /**
     * Mirrors the adapter's data in the same order, so click positions from the adapter index
     * straight into it.
     */
    lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    /**
     * Stays null until newInstance(String) sets it, and is sent as the search query.
     */
    private var content: String? = null
    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_video_normal, container, false)

    }

    override fun initView() {
        // Both gestures stay off until the first refresh succeeds, because loadData turns them on
        // only in that case.
        srl.setEnableRefresh(false)
        srl.setEnableLoadMore(false)
        list = ArrayList()
        linearLayoutManager = LinearLayoutManager(activity)
        rv.layoutManager = linearLayoutManager
        mAdapter = NormalVideoAdapter(0)
        rv.adapter = mAdapter
        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // The refresh animation always closes after 2000 ms, whatever the network result.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // For example, going from page 2 to 3 fails, so loadData sets page back to 2 and the
            // next load more asks for 3 again.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        initListener()
    }

    private fun initListener() {
        rv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}
            // Playback stops only if the detached row's player holds the URL now playing and is
            // not fullscreen. A fullscreen video keeps playing while its row scrolls away.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<Jzvd>(R.id.videoPlayer)
                // Skipped while the list is empty or the empty view is shown.
                if (list.size > 0 && !mAdapter.hasEmptyView()) {
                    if (jzvd != null && Jzvd.CURRENT_JZVD != null &&
                            jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
            }
        })

        mAdapter.setOnZanListener(object : OnZanListener {
            // The item's like state and count are updated locally first. A failed request only
            // shows a toast and does not undo them.
            override fun onZan(position: Int, isLike: Int, likes: Int) {
                list[position].set_islike(isLike)
                list[position].likes = likes
                WebRetrofitService.getInstance()
                    .isFavorites(
                        "",
                        AcKeeper.getUserId(),
                        list[position].id.toString(),
                        null,
                        list[position].get_islike().toString(),
                        "video",
                        list[position].name,
                        "1001",
                        object : BaseCallBack<BaseResponse>() {
                            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                super.onResponse(call, response)
                                val rsp = response.body()
                                // A null body also counts as failure here.
                                if (rsp == null || rsp.statusCode != 200) {
                                    MUtils.showToast("网络连接失败，请稍后重试～")
                                }
                            }
                        })
            }
        })

        // The child click listener below fires only for view ids registered this way.
        mAdapter.addChildClickViewIds(R.id.btnShare)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.btnShare -> {
                    if (list.size > 0) {
                        // The dialog is built only when the fragment has a context. Otherwise pop
                        // is null.
                        val pop = context?.let {
                            NewsShareDialog(
                                it, i,
                                list[i].get_isfavorite(),
                                list[i].id,
                                "video",
                                "video",
                                "1001"
                            )
                        }
                        pop?.setOnCollectListener(object : OnCollectListener {
                            // The favourite value is written to list[i], the clicked position
                            // captured from the outer listener. It is sent in the favourite slot,
                            // and the like slot is null, the reverse of the like request.
                            override fun onCollect(pos: Int, favorite: Int) {
                                list[i].set_isfavorite(favorite)
                                WebRetrofitService.getInstance()
                                    .isFavorites(
                                        "",
                                        AcKeeper.getUserId(),
                                        list[i].id.toString(),
                                        favorite.toString(),
                                        null,
                                        "video",
                                        list[i].name,
                                        "1001",
                                        object : BaseCallBack<BaseResponse>() {
                                            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                                super.onResponse(call, response)
                                                val rsp = response.body()
                                                if (rsp == null || rsp.statusCode != 200) {
                                                    MUtils.showToast("网络连接失败，请稍后重试～")
                                                }
                                            }
                                        })
                            }
                        })
                        // isDestroyOnDismiss(true) discards the popup after it closes, so each
                        // share click builds a new dialog.
                        XPopup.Builder(context)
                            .autoOpenSoftInput(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(pop)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Pausing releases every player, not only the one in this list.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    //空空的 暂无数据
    private fun getEmptyView(name:String): View {
        // Inflated against rv for layout params but not attached. The name "视频" gives the text
        // "还没有相关视频".
        val view =
            layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val tv_txt = view.findViewById<TextView>(R.id.tvEmpty)
        tv_txt.text = "还没有相关$name"
        return view
    }


    /**
     * A refresh replaces the list with the first page. A load more appends the page that was
     * already chosen.
     */
    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().searchPage(
            "",
            content,
            "video",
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
                    // This is true when rsp is null as well as on a non-200 status. Only a load
                    // more rolls the page back, so a failed refresh stays on page 1.
                    if (rsp?.statusCode != 200 && !isRefresh) page--
                    if (rsp != null) {
                        if (rsp.statusCode == 200) {
                            if (isRefresh) {
                                // Cleared only after a successful refresh, so a failed refresh
                                // keeps the old results on screen.
                                list.clear()
                                srl?.setEnableRefresh(true)
                                srl?.setEnableLoadMore(true)
                            }
                            rsp.data?.let {
                                // On the last page, load more shows no-more-data and stops asking
                                // for more.
                                if (it.lastPage) {
                                    srl?.finishLoadMoreWithNoMoreData()
                                }
                            }
                            rsp.data?.let {
                                it.list?.let { pageList ->
                                    list.addAll(pageList)
                                    // A refresh hands the whole list to the adapter. A load more
                                    // adds only the new page, which keeps the adapter in step with
                                    // list.
                                    if (isRefresh) {
                                        mAdapter.setList(list)
                                    } else {
                                        mAdapter.addData(pageList)
                                    }
                                }
                            }
                            // The empty view appears only after a successful response leaves no
                            // items at all.
                            if (list.size <= 0) {
                                val view = getEmptyView("视频")
                                if (view != null) {
                                    mAdapter.setEmptyView(view)
                                }
                            }
                        }

                    }
                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    // Applies the same load-more page rollback as a failed response.
                    if (!isRefresh) page--
                }
            })
    }

    /**
     * Needs initView to have run first, since it uses srl and mAdapter. setNoMoreData(false)
     * allows load more again after an earlier search hit its last page, and removeEmptyView clears
     * that search's empty view.
     */
    fun newInstance(searchContent: String){
        content = searchContent
        page = 1
        srl.setNoMoreData(false)
        mAdapter.removeEmptyView()
        loadData(true)
    }

}
