/*
 * Shows one user's videos as a paged list with pull-to-refresh and load-more, and handles likes
 * and favorites for each item. initView reads the ids from the arguments, sets up the
 * RecyclerView, requests the first page and only then attaches the listeners. Each reply from
 * videoList is merged into the fragment's own list, which is kept in step with the adapter so that
 * positions reported by adapter callbacks index the same items. Like and favorite changes are
 * written to that list and sent through isFavorites. Video playback is released when the playing
 * item scrolls off screen and whenever the fragment pauses.
 */
package com.nornezo.quyue.ui.fragment.mine.user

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
import com.nornezo.quyue.ui.adapter.video.UserCenterVideoAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.nornezo.quyue.widget.listener.OnZanListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_user_center_video.*

import retrofit2.Call
import retrofit2.Response

class UserCenterVideoFragment : BaseFragment() {
    /**
     * Stays null only when the fragment has no arguments, and loadData sends nothing while it is
     * null.
     */
    private var contentId: Int? = null
    /**
     * Passed unchanged to every request this fragment makes.
     */
    private var enterpriseId:String?=null
    private lateinit var mAdapter:UserCenterVideoAdapter
    /**
     * One-based page number. Load-more raises it before its request, and a failed load-more lowers
     * it again.
     */
    private var page = 1
    /**
     * Page size sent with each videoList request.
     */
    private var count = 10
    /**
     * Holds items in the same order as the adapter, because the like and share handlers index it
     * with adapter positions.
     */
    private lateinit var list:MutableList<NewsClassifyRsp.ClassifyList>
    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_user_center_video, container, false)
    }
    private lateinit var linearLayoutManager:LinearLayoutManager
    override fun initView() {
        // newInstance always sets arguments, so contentId ends up 0 rather than null when no
        // contentId was given; only a fragment built without arguments skips loading.
        contentId = arguments?.getInt("homeuserId", 0)
        // The default applies only when the bundle lacks the key, and newInstance always puts it.
        // Without arguments the value is null.
        enterpriseId = arguments?.getString("enterpriseId", "1001")
        list= mutableListOf()
        linearLayoutManager=LinearLayoutManager(activity)
        rv.layoutManager=linearLayoutManager
        mAdapter= UserCenterVideoAdapter()
        rv.adapter=mAdapter
        // The first page is requested before the listeners exist, so the reply can arrive before
        // or after they are attached.
        loadData(true)
        initListener()
    }

    private fun initListener() {
        srl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets paging so the refresh asks for the first page again.
                page=1
                loadData(true)
                // Closes the header after a 2000 ms delay, whenever or whether the reply arrives.
                srl.finishRefresh(2000)
            }
        })
        //加载更多
        srl.setOnLoadMoreListener { refreshLayout ->
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        rv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener{
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Release the playing video once its item scrolls off screen, unless it is in fullscreen
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd: Jzvd = view.findViewById(R.id.videoPlayer)
                // The detached item is treated as the playing one only when its data source
                // contains the current player's URL.
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource.containsTheUrl(
                        Jzvd.CURRENT_JZVD.jzDataSource.currentUrl
                    )
                ) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
        mAdapter.setOnZanListener(object : OnZanListener {
            override fun onZan(position: Int, isLike: Int, likes: Int) {
                // The local item changes before the request, and a failed reply only shows a
                // toast.
                list[position].set_islike(isLike)
                list[position].setLikes(likes)
                // Likes and favorites share this endpoint. Here the favorite argument is null and
                // the like flag is sent, while the collect handler does the reverse.
                WebRetrofitService.getInstance().isFavorites(
                    "", AcKeeper.getUserId(),list[position].id.toString(), null,
                    list[position].get_islike().toString(), "video", list[position].name,enterpriseId,
                    object : BaseCallBack<BaseResponse>() {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            super.onResponse(call, response)
                            val body = response.body()
                            // A missing body counts as a failure, as does any status other than
                            // 200.
                            if (body==null||body?.statusCode != 200) {
                                MUtils.showToast("网络连接失败，请稍后重试～")
                            }
                        }
                    })
            }
        })
        // Without this registration the item child click listener below does not fire for the
        // share button.
        mAdapter.addChildClickViewIds(R.id.btnShare)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.btnShare) {
                if (list != null && list.size > 0) {
                    // When the fragment is detached, context is null, and shareDialog is then null
                    // too.
                    val shareDialog = context?.let {
                        NewsShareDialog(
                            it,
                            i,
                            list[i].get_isfavorite(),
                            list[i].id,
                            "video",
                            "video", enterpriseId
                        )
                    }
                    shareDialog?.setOnCollectListener(object : OnCollectListener{
                        override fun onCollect(pos: Int, favorite: Int) {
                            // Uses i, the clicked position captured from the outer listener, and
                            // not the pos the dialog reports.
                            list[i].set_isfavorite(favorite)
                            WebRetrofitService.getInstance().isFavorites(
                                "", AcKeeper.getUserId(),list[i].id.toString(), favorite.toString(),
                                null, "video", list[i].name,enterpriseId,
                                object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                    ) {
                                        super.onResponse(call, response)
                                        val body = response.body()
                                        if (body == null||body?.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                        }
                                    }
                                })
                        }
                    })
                    // The dialog is destroyed on dismiss, so each share click builds a new one.
                    XPopup.Builder(context)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true)
                        .asCustom(shareDialog)
                        .show()
                }
            }
        }
    }

    private fun loadData(isRefresh:Boolean) {
        // Sends nothing if contentId is null, and the views are left unchanged.
        contentId?.let {
            WebRetrofitService.getInstance().videoList("",it, AcKeeper.getUserId(),page, count,
                "video", enterpriseId,
                object : BaseCallBack<NewsClassifyRsp>() {
                    override fun onResponse(
                        call: Call<NewsClassifyRsp>,
                        response: Response<NewsClassifyRsp>
                    ) {
                        super.onResponse(call, response)
                        val body = response.body()
                        // Only statusCode 200 counts as success. Any other code goes to the error
                        // branch below.
                        if (body?.statusCode == 200) {
                            if (isRefresh){
                                // A refresh replaces the list instead of appending to it.
                                list.clear()
                            }
                            if (body.data?.lastPage==true){
                                // Disables further load-more once the server marks this page as
                                // the last one.
                                srl?.finishLoadMoreWithNoMoreData()
                            }
                            body.data?.list?.let {
                                list.addAll(it)
                                // A refresh hands the adapter the whole list. Load-more appends
                                // only the new page, so the list and the adapter grow together.
                                // For example, two pages of 10 items give 20 items in both.
                                if (isRefresh){
                                    mAdapter.setList(list)
                                }else{
                                    mAdapter.addData(
                                        it
                                    )
                                }
                            }
                            // An empty result after a 200 reply shows the empty views and hides
                            // srl, as an error or failure does while nothing is loaded.
                            if (list.size>0){
                                ivEmpty?.visibility = View.GONE
                                tvEmpty?.visibility = View.GONE
                                srl?.visibility = View.VISIBLE
                            }else{
                                ivEmpty?.visibility = View.VISIBLE
                                tvEmpty?.visibility = View.VISIBLE
                                srl?.visibility = View.GONE
                            }
                        }else{
                            // Undoes the page increment from load-more. A refresh never
                            // incremented it.
                            if (!isRefresh) page--
                            if (list.isNotEmpty()) return
                            ivEmpty?.visibility = View.VISIBLE
                            tvEmpty?.visibility = View.VISIBLE
                            srl?.visibility = View.GONE
                        }
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        // Same rollback and empty-state handling as the non-200 branch.
                        if (!isRefresh) page--
                        if (list.isNotEmpty()) return
                        ivEmpty?.visibility = View.VISIBLE
                        tvEmpty?.visibility = View.VISIBLE
                        srl?.visibility = View.GONE
                    }

                })
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing video when the fragment pauses.
        Jzvd.releaseAllVideos()
    }
    companion object {
        /**
         * Omits homeuserId when contentId is null, so initView then reads 0 and still loads.
         */
        fun newInstance(contentId: Int?, enterpriseId: String): UserCenterVideoFragment {
            return UserCenterVideoFragment().apply {
                arguments = Bundle().apply {
                    if (contentId != null) {
                        putInt("homeuserId",contentId)
                    }
                    putString("enterpriseId",enterpriseId)
                }
            }
        }
    }
}
