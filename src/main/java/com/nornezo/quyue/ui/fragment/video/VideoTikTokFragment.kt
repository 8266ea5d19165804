/*
 * Shows the videos of one category id as a vertically paged list, loading them page by page from
 * WebRetrofitService.videoList into `list` and mirroring them into TikTokAdapter. Pull-to-refresh
 * resets `page` to 1 and replaces the data; load-more advances `page`, appends, and steps `page`
 * back if the request fails. ViewPagerLayoutManager callbacks and a child-detach listener start
 * and release Jzvd playback, and pause and visibility hooks release all videos. Like and collect
 * actions change the local item first, then post isFavorites; only the collect change is restored
 * on failure.
 */
package com.nornezo.quyue.ui.fragment.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.adapter.video.TikTokAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnZanListener
import com.nornezo.quyue.widget.video.TikTokPlayer
import com.nornezo.quyue.widget.viewpager.OnViewPagerListener
import com.nornezo.quyue.widget.viewpager.ViewPagerLayoutManager
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_video_tiktok.*

import retrofit2.Call
import retrofit2.Response

class VideoTikTokFragment : BaseFragment() {
    /**
     * Null only when the fragment has no arguments bundle; a bundle without "id" gives 0, and
     * loadData still runs with it.
     */
    private var videoId: Int? = null

    private lateinit var mViewPagerLayoutManager: ViewPagerLayoutManager
    private var mCurrentPosition = 0
    /**
     * Positions reported by the adapter, the layout manager and the share click index into this
     * list, so it must hold the same items in the same order as the adapter's data.
     */
    private var list: MutableList<NewsClassifyRsp.ClassifyList> = ArrayList()
    private lateinit var mAdapter: TikTokAdapter

    companion object {
        /**
         * Stores the category id under "id", the key initView reads back.
         */
        fun newInstance(id: Int): VideoTikTokFragment {
            val fragment = VideoTikTokFragment()
            val bundle = Bundle()
            bundle.putInt("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_video_tiktok, container, false)
    }

    override fun initView() {
        videoId = arguments?.getInt("id", 0)

        list = ArrayList()
        mAdapter = TikTokAdapter()
        mViewPagerLayoutManager = ViewPagerLayoutManager(context, OrientationHelper.VERTICAL)
        rv.layoutManager = mViewPagerLayoutManager
        rv.adapter = mAdapter
        // The first request starts before the listeners below are set; its response arrives
        // asynchronously, so the order does not matter for it.
        loadData(true)

        srl.setOnRefreshListener {
            // Resetting page before loadData(true) makes the refresh fetch page 1, and a
            // successful response clears the old items.
            page = 1
            loadData(true)
            // The refresh indicator closes after a fixed 2000 ms delay, not when the response
            // arrives; the same holds for finishLoadMore below.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // page is advanced before the request; loadData steps it back on a failed load-more,
            // so the next attempt asks for the same page again.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        mAdapter.setOnZanListener(object : OnZanListener {
            override fun onZan(position: Int, isLike: Int, likes: Int) {
                // The like state and count are written into the item before the call and stay as
                // set; a missing body or a non-200 status only shows a toast.
                list[position]._islike = isLike
                list[position].likes = likes
                // For a like, the like flag goes in the argument after the null, while the collect
                // call below passes the favorite flag in the argument before it.
                WebRetrofitService.getInstance().isFavorites(
                    "",
                    AcKeeper.getUserId(),
                    list[position].id.toString(),
                    null,
                    list[position]._islike.toString(),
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

        })
        mAdapter.addChildClickViewIds(R.id.iv_share)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_share) {
                // Stops indexing list by position when no data has loaded yet.
                if (list.size > 0) {
                    val shareDialog: NewsShareDialog? = context?.let { context ->
                        NewsShareDialog(
                            context,
                            position,
                            list[position]._isfavorite,
                            list[position].id,
                            "mvideo", "video",
                            "1001"
                        )
                    }
                    // old keeps the previous flag so that a non-200 status, a missing body or a
                    // transport failure can restore it.
                    shareDialog?.setOnCollectListener { pos, favorite ->
                        val old = list[position]._isfavorite
                        list[position]._isfavorite = favorite
                        WebRetrofitService.getInstance().isFavorites(
                            "",
                            AcKeeper.getUserId(),
                            list[position].id.toString(),
                            favorite.toString(), null,
                            "video", list[position].name,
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
                                        list[position]._isfavorite = old
                                    }
                                }

                                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                    super.onFailure(call, t)
                                    list[position]._isfavorite = old
                                }
                            })
                    }
                    // shareDialog is null when the fragment has no context.
                    XPopup.Builder(context)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true)
                        .asCustom(shareDialog)
                        .show()
                }
            }
        }
        mViewPagerLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            // Plays the video in the first attached child once the layout manager reports that
            // setup is done.
            override fun onInitComplete() {
//                自动播放第一个视频
                autoPlayVideo(0)
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                // A page leaving the screen stops playback only when it is the page recorded as
                // current.
                if (mCurrentPosition == position) Jzvd.releaseAllVideos()
            }

            override fun onPageSelected(position: Int, isBottom: Boolean) {
                // Selecting the page that is already current does nothing. Otherwise playback
                // starts and the new index becomes mCurrentPosition, which onPageRelease and the
                // visibility hooks read.
                if (mCurrentPosition == position) return
                autoPlayVideo(position)
                mCurrentPosition = position
            }
        })
        rv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Releases playback when the detached view's player holds the URL now playing, unless
            // that player is in fullscreen, so a fullscreen video keeps playing after its page
            // scrolls away.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd: Jzvd? = view.findViewById<Jzvd>(R.id.videoPlayer)
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource != null) {
                    if (jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                        val current: Jzvd? = Jzvd.CURRENT_JZVD
                        if (current != null && current.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
            }
        })
    }

    private fun autoPlayVideo(position: Int) {
        // The position argument is not used; the player is always taken from child 0 of rv. The rv
        // null check covers calls made when the synthetic view lookup returns null.
        if (rv == null || rv.getChildAt(0) == null) {
            return
        }
        val player: TikTokPlayer? = rv.getChildAt(0).findViewById(R.id.videoPlayer)
        player?.startVideoAfterPreloading()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // When the fragment is shown again and data is present, playback resumes through
        // autoPlayVideo.
        if (list.size > 0) {
            if (!hidden) {
                autoPlayVideo(mCurrentPosition)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()//Activity进入后台释放所有视频资源
    }

    /**
     * When the fragment becomes visible to the user, playback resumes if data is present; when it
     * becomes hidden, all videos are released.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (list.size > 0) {
                autoPlayVideo(mCurrentPosition)
            }
        } else {
            Jzvd.releaseAllVideos()//Fragment进入后台释放所有视频资源
        }
    }

    /**
     * page is 1-based, and count is the number of items asked for per request.
     */
    private var page = 1
    private var count = 10
    private fun loadData(isRefresh: Boolean) {
        // Without a videoId, no request is made and page is left unchanged.
        videoId?.let {
            WebRetrofitService.getInstance().videoList(
                "", it, AcKeeper.getUserId(),
                page, count, "video", "1001", object : BaseCallBack<NewsClassifyRsp>() {
                    override fun onResponse(
                        call: Call<NewsClassifyRsp>,
                        response: Response<NewsClassifyRsp>
                    ) {
                        super.onResponse(call, response)
                        val rsp = response.body()
                        // Only a body with status 200 changes the data. Any other result on a
                        // load-more steps page back; a refresh changes nothing.
                        if (rsp != null && rsp.statusCode == 200) {
                            if (isRefresh) {
                                list.clear()
                            }
                            // When the server marks this page as the last, load-more is switched
                            // off until the next refresh.
                            if (rsp?.data?.lastPage == true) {
                                srl?.finishLoadMoreWithNoMoreData()
                            }
                            // On a refresh, the adapter gets the whole rebuilt list; on a
                            // load-more, it gets only the new items. Example: 10 items on screen
                            // and page 2 returns 10 more, so list grows to 20 and addData appends
                            // those 10, keeping list and adapter positions aligned.
                            rsp?.data?.list?.let { list ->
                                this@VideoTikTokFragment.list.addAll(list)
                                if (isRefresh) {
                                    mAdapter.setList(this@VideoTikTokFragment.list)
                                } else {
                                    mAdapter.addData(list)
                                }
                            }


                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        // A transport failure on a load-more steps page back, as a failed status
                        // does.
                        if (!isRefresh) page--
                    }
                })
        }

    }
}
