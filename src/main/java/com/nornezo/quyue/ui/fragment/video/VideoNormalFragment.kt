/*
 * Shows a paged, refreshable list of video items in a RecyclerView and keeps a local copy of the
 * loaded items in list, which the like and share handlers index by adapter position. initView must
 * run first: it reads the type and id arguments written by newInstance, builds the adapter, starts
 * the first load and wires pull-to-refresh and load-more to loadData. loadData picks the rank
 * endpoint for type 8 and the per-video list endpoint otherwise, then either replaces or extends
 * the loaded items. Like and collect actions change the item locally before their request is sent,
 * and playback is released when the fragment pauses, becomes hidden or the playing row is
 * detached.
 */
package com.nornezo.quyue.ui.fragment.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_video_normal.*

import retrofit2.Call
import retrofit2.Response

class VideoNormalFragment : BaseFragment() {
    companion object {
        /**
         * Both values go into the arguments bundle under the keys "type" and "id", which initView
         * reads back; Android restores arguments when it re-creates a fragment, which it does not
         * do for constructor parameters.
         */
        fun newInstance(type: Int, vid: Int): VideoNormalFragment {
            val fragment = VideoNormalFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("id", vid)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Category code from the arguments: 8 switches loading to the rank endpoint and 6 makes shares
     * use the "live" type.
     */
    var type: Int? = null
    private var videoId: Int? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * 1-based page number sent with each request; refresh resets it to 1 and load-more moves it
     * forward.
     */
    private var page = 1
    /**
     * Page size requested from the server on every load.
     */
    private var count = 10
    private lateinit var mAdapter: NormalVideoAdapter
    /**
     * Local mirror of the loaded items, in the order they were received, so a click position from
     * the adapter can index it directly.
     */
    lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_video_normal, container, false)
    }

    override fun initView() {
        // Bundle.getInt yields 0 when the key is missing, so type is null only when arguments
        // itself is null.
        type = arguments?.getInt("type")
        videoId = arguments?.getInt("id", 0)
        list = mutableListOf()
        linearLayoutManager = LinearLayoutManager(activity)
        rv.layoutManager = linearLayoutManager
        mAdapter = NormalVideoAdapter(type)
        rv.adapter = mAdapter
        // The first load counts as a refresh, so it replaces any earlier content instead of
        // appending to it.
        loadData(true, videoId, type)
        srl.setOnRefreshListener {
            page = 1
            loadData(true, videoId, type)
            // Called right after the request is queued, so the refresh indicator closes after a
            // fixed 2000 ms delay whether or not the response has arrived.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // page is advanced before the request, so the request asks for the next page; a failed
            // request puts it back.
            page += 1
            loadData(false, videoId, type)
            srl.finishLoadMore(2000)
        }
        initListener()
    }

    private fun initListener() {
        // Stop playback when the playing item leaves the screen, unless it is fullscreen
        rv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<Jzvd>(R.id.videoPlayer)
                // CURRENT_JZVD is the single active player; a detached row counts as the playing
                // one only if its data source contains the current URL, so detaching any other row
                // leaves playback running.
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
        // The adapter reports the new like state and count; both are written to the list entry
        // before the request, which sends the like flag and passes null for the collect argument.
        // A missing body or non-200 status only shows a toast, and the entry keeps the new values.
        mAdapter.setOnZanListener { position, isLike, likes ->
            list[position].let {
                it.set_islike(isLike)
                it.likes = likes
            }
            WebRetrofitService.getInstance().isFavorites(
                "",
                AcKeeper.getUserId(),
                list[position].id.toString(),
                null,
                list[position].get_islike().toString(),
                "video",
                list[position].name,
                "1001",
                object : BaseCallBack<BaseResponse>() {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        super.onResponse(call, response)
                        val rsp = response.body()
                        if (rsp == null || rsp.statusCode != 200) {
                            MUtils.showToast("网络连接失败，请稍后重试～")
                        }
                    }
                })
        }
        mAdapter.addChildClickViewIds(R.id.btnShare)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btnShare -> {
                    // Guards the list[position] lookups below against an empty list.
                    if (list.size > 0) {
                        var shareType = "video"
                        // Type 6 shares as "live"; every other type, including null, shares as
                        // "video".
                        if (type != null && type == 6) {
                            shareType = "live"
                        }
                        // context is null when the fragment is not attached, and then no dialog is
                        // built.
                        val dialog = context?.let {
                            NewsShareDialog(
                                it,
                                position,
                                list[position].get_isfavorite(),
                                list[position].id,
                                shareType,
                                "video",
                                "1001"
                            )
                        }
                        if (dialog != null) {
                            dialog.setOnCollectListener { pos, isCollect ->
                                val old = list[position].get_isfavorite()
                                list[position].set_isfavorite(isCollect)
                                WebRetrofitService.getInstance().isFavorites(
                                    "",
                                    AcKeeper.getUserId(),
                                    list[position].id.toString(),
                                    isCollect.toString(),
                                    null,
                                    "video",
                                    list[position].name,
                                    "1001",
                                    object : BaseCallBack<BaseResponse>() {
                                        override fun onResponse(
                                            call: Call<BaseResponse>,
                                            response: Response<BaseResponse>
                                        ) {
                                            super.onResponse(call, response)
                                            val rsp = response.body()
                                            // A missing body or any status other than 200 shows a
                                            // toast and restores the previous flag.
                                            if (rsp == null || rsp.statusCode != 200) {
                                                MUtils.showToast("网络连接失败，请稍后重试～")
                                                list[position].set_isfavorite(old)
                                            }
                                        }

                                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                            super.onFailure(call, t)
                                            // A transport failure restores the previous flag; this
                                            // override shows no toast of its own.
                                            list[position].set_isfavorite(old)
                                        }
                                    })
                            }
                        }
                        // isDestroyOnDismiss means the popup is torn down when it is dismissed
                        // instead of being kept for reuse.
                        XPopup.Builder(context)
                            .autoOpenSoftInput(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(dialog)
                            .show()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Any playing video is stopped whenever the fragment pauses, fullscreen playback included.
        Jzvd.releaseAllVideos()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hiding the fragment stops playback; becoming visible again neither resumes nor reloads
        // anything.
        if (!isVisibleToUser) {
            Jzvd.releaseAllVideos()
        }
    }

    private fun loadData(isFresh: Boolean, videoId: Int?, type: Int?) {
        // Type 8 uses the rank endpoint and ignores videoId; any other type needs a videoId, and
        // nothing is requested when it is null.
        if (type != null && type == 8) {
            WebRetrofitService.getInstance().getRankData(
                "",
                AcKeeper.getUserId(),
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
                        if (rsp != null && rsp.statusCode == 200) {
                            // The list is cleared only after a successful response, so the old
                            // items stay on screen if a refresh fails.
                            if (isFresh) {
                                list.clear()
                            }
                            if (rsp.data?.lastPage == true) {
                                // srl is null-checked because the response can arrive after the
                                // view is gone; marking no more data stops further load-more
                                // triggers.
                                srl?.finishLoadMoreWithNoMoreData()
                            }
                            rsp.data?.list?.let {
                                list.addAll(it)
                                // A refresh hands the adapter the whole rebuilt list, while
                                // load-more passes it only the new page.
                                if (isFresh) {
                                    mAdapter.setList(list)
                                } else {
                                    mAdapter.addData(it)
                                }

                            }
                        } else if (!isFresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        // Example: with page 3 loaded, load-more raises it to 4 and a failure
                        // brings it back to 3, so the next pull asks for page 4 again.
                        if (!isFresh) page--
                    }
                })
        } else {
            videoId?.let {
                // Same replace, append and page rollback handling as the rank branch, but the
                // request is scoped to this videoId.
                WebRetrofitService.getInstance().videoList(
                    "",
                    it,
                    AcKeeper.getUserId(),
                    page,
                    count,
                    "video",
                    "1001",
                    object : BaseCallBack<NewsClassifyRsp>() {
                        override fun onResponse(
                            call: Call<NewsClassifyRsp>,
                            response: Response<NewsClassifyRsp>
                        ) {
                            super.onResponse(call, response)
                            val rsp = response.body()
                            if (rsp != null && rsp.statusCode == 200) {
                                if (isFresh) {
                                    list.clear()
                                }
                                if (rsp.data?.lastPage == true) {
                                    srl?.finishLoadMoreWithNoMoreData()
                                }
                                rsp.data?.list?.let {
                                    list.addAll(it)
                                    if (isFresh) {
                                        mAdapter.setList(list)
                                    } else {
                                        mAdapter.addData(it)
                                    }

                                }
                            } else if (!isFresh) page--
                        }

                        override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                            super.onFailure(call, t)
                            // A failed refresh leaves page at 1, so only load-more needs the
                            // rollback.
                            if (!isFresh) page--
                        }
                    })
            }

        }
    }
}
