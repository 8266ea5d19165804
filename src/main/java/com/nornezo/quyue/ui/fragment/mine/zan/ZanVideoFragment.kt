/*
 * Shows a paged, pull-to-refresh list of videos requested for a user id taken from the fragment
 * arguments, rendered by a RecyclerView with NormalVideoAdapter. initView sets up the layout
 * manager and adapter, runs the first load and routes refresh and load-more to loadData, which
 * moves the shared page counter and fills the local list that mirrors the adapter's rows. The like
 * and share listeners index that list with adapter positions, update the row's state locally, then
 * send it to the server and only show a toast if the call fails. Jzvd players are released when
 * the fragment pauses or when the playing row scrolls away.
 */
package com.nornezo.quyue.ui.fragment.mine.zan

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
import com.nornezo.quyue.widget.listener.OnZanListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_video_normal.*

import retrofit2.Call
import retrofit2.Response

class ZanVideoFragment : BaseFragment() {

    companion object {
        /**
         * The id travels in the arguments Bundle so it is restored if the fragment is recreated.
         */
        fun newInstance(userId: String?): ZanVideoFragment =
            ZanVideoFragment().apply {
                arguments = Bundle().apply { putString("userId", userId) }
            }
    }

    /**
     * One-based page number: load-more increments it before requesting, and a failed load-more
     * rolls it back so the next attempt asks for the same page.
     */
    private var page = 1
    private var count = 10
    private var userId: String? = null
    /**
     * Kept in step with the adapter's rows, because click and like callbacks use adapter positions
     * to index into it.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: NormalVideoAdapter

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_video_normal, container, false)
    }

    override fun initView() {
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a null id from newInstance becomes the empty string here.
        userId = arguments?.getString("userId", "")
        list = ArrayList()
        linearLayoutManager = LinearLayoutManager(activity)
        rv.layoutManager = linearLayoutManager
        mAdapter = NormalVideoAdapter(0)
        rv.adapter = mAdapter
        // The first load counts as a refresh, so it replaces the adapter's data instead of
        // appending to it.
        loadData(true)
        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // The header closes after a fixed 2000 ms delay, whether or not the request has
            // finished by then.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            page += 1
            loadData(false)
            srl.finishLoadMore(2000)
        }
        initListener()
    }

    private fun initListener() {
        // Stop playback when the playing item leaves the screen, unless it is in fullscreen
        rv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // While the list is empty or the empty view is shown, no row holds a player, so
                // there is nothing to release.
                if (list.size > 0 && !mAdapter.hasEmptyView()) {
                    val jzvd = view.findViewById<Jzvd>(R.id.videoPlayer)
                    if (jzvd != null && Jzvd.CURRENT_JZVD != null) {
                        if (jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                            if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                                Jzvd.releaseAllVideos()
                            }
                        }
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })
        mAdapter.setOnZanListener(object : OnZanListener {
            override fun onZan(position: Int, isLike: Int, likes: Int) {
                // Local state is updated before the request; a failed request shows a toast but
                // does not undo the change.
                list[position].set_islike(isLike)
                list[position].likes = likes
                // The like value goes in the fifth argument with null for the favorite value,
                // while the share dialog's callback sends them the other way round.
                WebRetrofitService.getInstance().isFavorites("", AcKeeper.getUserId(),
                        list[position].id.toString(), null, list[position].get_islike().toString(),
                    "video", list[position].name, list[position].channelId,
                    object : BaseCallBack<BaseResponse>() {
                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                            super.onResponse(call, response)
                            val body = response.body()
                            if (body == null || body.statusCode != 200) {
                                MUtils.showToast("网络连接失败，请稍后重试～")
                            }
                        }
                    })
            }
        })
        // Registering the id is what makes the child click listener below receive taps on the
        // share button.
        mAdapter.addChildClickViewIds(R.id.btnShare)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.btnShare) {
                if (list.size > 0) {
                    val shareDialog = context?.let { NewsShareDialog(it, i, list[i].get_isfavorite(), list[i].id, "video", "video",
                        list[i].channelId) }
                    // The callback writes to row i, captured from the original click, so the
                    // favorite flag lands on the row that was shared.
                    shareDialog?.setOnCollectListener { pos, favorite ->
                        list[i].set_isfavorite(favorite)
                        WebRetrofitService.getInstance().isFavorites("", AcKeeper.getUserId(),
                                list[i].id.toString(), favorite.toString(), null, "video",
                            list[i].name, list[i].channelId,
                            object : BaseCallBack<BaseResponse>() {
                                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                    super.onResponse(call, response)
                                    val body = response.body()
                                    if (body == null || body.statusCode != 200) {
                                        MUtils.showToast("网络连接失败，请稍后重试～")
                                    }
                                }
                            })
                    }
                    XPopup.Builder(context)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true)
                        .asCustom(shareDialog)
                        .show()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing every player on pause keeps video from playing while the fragment is not in
        // front.
        Jzvd.releaseAllVideos()
    }

    private fun getEmptyView(name: String): View {
        // Inflated with rv as parent only to get layout params; it is not attached here.
        val emptyView = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val tvMsg = emptyView.findViewById<TextView>(R.id.tvEmpty)
        tvMsg.text = "还没有点赞相关$name"
        return emptyView
    }

    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().favoritesList("", userId.toString(), "0", "video", page, count, "1001",
                object : BaseCallBack<NewsClassifyRsp>() {
                    override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if (body != null && body.statusCode == 200) {
                            // Only a successful refresh clears old rows, so a failed refresh
                            // leaves the previous list on screen.
                            if (isRefresh) {
                                mAdapter.removeEmptyView()
                                list.clear()
                            }
                            if (body.data?.lastPage == true) {
                                // srl uses a safe call because the response can arrive after the
                                // view has gone.
                                srl?.finishLoadMoreWithNoMoreData()
                            }
                            val dataList = body.data?.list
                            if (dataList != null) {
                                // The list grows on both paths; a refresh hands the whole list to
                                // the adapter, while load-more appends only the new batch, for
                                // example page 2 adds 10 rows to the list and passes just those 10
                                // to addData.
                                list.addAll(dataList)
                                if (isRefresh) {
                                    mAdapter.setList(list)
                                } else {
                                    mAdapter.addData(dataList)
                                }
                            }
                            // Runs after either kind of load, so any successful response that
                            // leaves the list empty shows the empty view.
                            if (list.size <= 0) {
                                val emptyView = getEmptyView("视频")
                                mAdapter.setEmptyView(emptyView)
                            }
                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        // Network failures roll back the same way; a failed refresh leaves page at
                        // 1.
                        if (!isRefresh) page--
                    }
                })
    }
}
