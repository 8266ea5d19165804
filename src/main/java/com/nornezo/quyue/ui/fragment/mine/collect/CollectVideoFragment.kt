/*
 * Shows the user's collected videos as a paged list, with pull-to-refresh and load-more that fetch
 * pages from favoritesList into NormalVideoAdapter. The fragment keeps its own list in the same
 * order as the adapter's data. Like and favorite callbacks can therefore update entries by adapter
 * position and then send the change through isFavorites. page is advanced before a load-more
 * request and moved back when that request fails or returns a non-200 status. Video playback is
 * released when the fragment pauses, or when the row holding the current player scrolls away while
 * not fullscreen.
 */
package com.nornezo.quyue.ui.fragment.mine.collect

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

/**
 * 视频收藏
 */
class CollectVideoFragment : BaseFragment() {

    companion object {

        //eg: 由外部activity传递参数进来本页面
         fun newInstance(userId: String?): CollectVideoFragment {
            val fragment = CollectVideoFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var userId: String? = null

    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    private lateinit var mAdapter: NormalVideoAdapter

    /**
     * Page number sent to favoritesList, starting at 1; refresh resets it and load-more moves it
     * forward.
     */
    private var page:Int = 1
    /**
     * Page size sent with every favoritesList request.
     */
    private var count:Int = 10




    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {

        return inflater.inflate(R.layout.fragment_video_normal, container, false)
    }

    override fun initView() {

        // Read before loadData, because the request sends this userId.
        userId = arguments?.getString("userId", "")
        list = mutableListOf()


        linearLayoutManager = LinearLayoutManager(activity)
        rv.layoutManager = linearLayoutManager
        mAdapter = NormalVideoAdapter(1)
        rv.adapter = mAdapter

        // The first load counts as a refresh, so it clears list and replaces the adapter data
        // instead of appending.
        loadData(true)

        srl.setOnRefreshListener {
            // Going back to page 1 makes the refresh fetch the first page again, rather than
            // whatever page load-more last reached.
            page = 1
            loadData(true)
            // Called right after the request is queued, so it does not wait for the response to
            // arrive.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // Advanced before the request; loadData moves it back if this load-more fails, so the
            // same page is asked for next time.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }


        initListener()
    }




    private fun initListener() {

        rv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener{
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // The guard skips this work while the list is empty or only the empty view is
                // shown, since no player row is attached then.
                if (list.size > 0 && !mAdapter.hasEmptyView()) {
                    val jzvd = view.findViewById<Jzvd>(R.id.videoPlayer)
                    // Releases only when the detached row's player holds the URL that is playing
                    // now. A fullscreen player is kept, because its row can leave the list while
                    // it still plays.
                    if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
            }

        })


        mAdapter.setOnZanListener(object : OnZanListener {
            override fun onZan(position: Int, isLike: Int, likes: Int) {

                // The local entry is updated before the request, so list matches what the adapter
                // shows; the favorite argument is null here, so only the like value is sent.
                list[position]._islike = isLike
                list[position].likes = likes
                WebRetrofitService.getInstance().isFavorites(
                    "",
                    AcKeeper.getUserId(),
                    list[position].id.toString(),
                    null,
                    list[position]._islike.toString(),
                    "video",
                    list[position].name,
                    list[position].channelId,
                    object : BaseCallBack<BaseResponse>() {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            super.onResponse(call, response)
                            val baseResponse: BaseResponse? = response.body()
                            // A null body or any status other than 200 only shows a toast; the
                            // local like state set above is not rolled back.
                            if (baseResponse?.statusCode != 200) {
                                MUtils.showToast("网络连接失败，请稍后重试～")
                            }
                        }
                    })

            }

        })


        mAdapter.addChildClickViewIds(R.id.btnShare)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btnShare -> {
                    // Guarded so that a click cannot index into an empty list.
                    if (list.size > 0) {

                        val newsShareDialog: NewsShareDialog? = context?.let { context ->
                            NewsShareDialog(
                                context,
                                position,
                                list[position]._isfavorite,
                                list[position].id,
                                "video",
                                "video",
                                list[position].channelId
                            )
                        }
                        newsShareDialog?.setOnCollectListener(object : OnCollectListener {
                            override fun onCollect(pos: Int, isLike: Int) {

                                // Uses the clicked position captured by the outer listener, not
                                // the pos passed in by the dialog. The like argument of the
                                // request below is null, so only the favorite value is sent.
                                list[position]._isfavorite = isLike

                                WebRetrofitService.getInstance().isFavorites(
                                    "",
                                    AcKeeper.getUserId(),
                                    list[position].id.toString(),
                                    isLike.toString(),
                                    null,
                                    "video",
                                    list[position].name,
                                    list[position].channelId,
                                    object : BaseCallBack<BaseResponse>() {
                                        override fun onResponse(
                                            call: Call<BaseResponse>,
                                            response: Response<BaseResponse>
                                        ) {
                                            super.onResponse(call, response)
                                            val baseResponse: BaseResponse? = response.body()
                                            if (baseResponse?.statusCode != 200) {
                                                MUtils.showToast("网络连接失败，请稍后重试～")
                                            }
                                        }
                                    })
                            }

                        })


                        // The dialog is built and shown fresh on each share click, and destroyed
                        // on dismiss, as the existing comment says.
                        XPopup.Builder(context)
                            .autoOpenSoftInput(true) //弹窗关闭的时候释放弹窗,使其不常驻在内存中 防止内存泄露
                            .isDestroyOnDismiss(true)
                            .asCustom(newsShareDialog)
                            .show()
                    }
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops any video still playing when the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }


    /**
     * 空布局
     */
    private fun getEmptyView(name: String): View? {
        // Inflated against rv for its layout params but not attached, because the adapter takes it
        // as its empty view.
        val view = layoutInflater.inflate(
            R.layout.empty_collect,
            rv,
            false
        )
        view.findViewById<TextView>(R.id.tvEmpty).text = "还没有收藏相关"+name
        return view
    }


    /**
     * 我的收藏
     */
    private fun loadData(isRefresh: Boolean) {

        WebRetrofitService.getInstance().favoritesList(
            "",
            userId,
            "1",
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
                    val rsp: NewsClassifyRsp? = response.body()
                    if (rsp?.statusCode == 200) {
                        // On refresh, the old rows and the empty view are cleared only after a 200
                        // response, so a failed refresh leaves the previous content on screen.
                        if (isRefresh) {
                            mAdapter.removeEmptyView()
                            list.clear()
                        }
                        // Marks the end of paging so no further load-more is offered.
                        if (rsp.data?.lastPage == true) {
                            srl?.finishLoadMoreWithNoMoreData()
                        }

                        rsp.data?.list?.let {
                            list.addAll(it)
                            // A refresh hands the whole list to setList, while load-more appends
                            // only the new page. For example, after page 2 with 10 items, list
                            // holds 20 and addData adds those 10, so list and adapter stay
                            // aligned.
                            if (isRefresh) {
                                mAdapter.setList(list)
                            } else {
                                mAdapter.addData(it)
                            }
                        }

                        // The empty view is set only when nothing has been loaded in total, not
                        // when a single load-more page comes back empty.
                        if (list.size <= 0) {
                            val emptyView = getEmptyView("视频")
                            if (emptyView != null) {
                                mAdapter.setEmptyView(emptyView)
                            }
                        }

                    } else if (!isRefresh) page--
                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    // Undoes the load-more increment. If page 3 fails, page goes back to 2, so the
                    // next load-more asks for 3 again; a failed refresh keeps page at 1.
                    if (!isRefresh) page--
                }
            })
    }



}
