/*
 * Shows a paged, pull-to-refresh list of "activity" items for one contentId and enterprise, plus
 * an empty-state image and text when nothing is loaded. initView reads both ids from the fragment
 * arguments and wires the adapter and listeners. loadData then fetches pages through
 * WebRetrofitService.newsList into the shared list that backs ActAdapter. The field page is the
 * shared cursor: refresh resets it to 1 and replaces the list, load-more increments it and
 * appends, and a failed load-more steps it back. Tapping a row opens ActDetailActivity, and the
 * more button opens a share dialog whose collect callback updates the row and sends the favorite
 * to the server. A sticky EventBus subscriber, registered only between onStart and onStop, copies
 * favorite changes made elsewhere back into the rows.
 */
package com.nornezo.quyue.ui.fragment.mine.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.ActDetailActivity
import com.nornezo.quyue.ui.adapter.act.ActAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class UserCenterActFragment : BaseFragment() {
    /**
     * Stays null only when the fragment has no arguments, and then loadData sends no request at
     * all; a missing key in a present bundle reads as 0.
     */
    private var contentId: Int? = null
    private var enterpriseId: String? = null
    /**
     * Adapter positions from click callbacks and event positions index straight into this list, so
     * it must hold the rows in the order mAdapter shows them.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: ActAdapter
    /**
     * One-based page cursor; with count as page size 10, two load-mores after the first load make
     * page 3, requesting the third block of 10.
     */
    private var page = 1
    private var count = 10

    companion object {
        val TAG: String = UserCenterActFragment::class.java.simpleName

        /**
         * 用于用户中心的活动fragment
         */
        fun newInstance(
            contentId: Int,
            enterpriseId: String
        ): UserCenterActFragment {
            // The keys written here must match the ones initView reads back, since the bundle is
            // the only way the ids reach the fragment.
            val fragment = UserCenterActFragment()
            val bundle = Bundle()
            bundle.putInt("contentId", contentId)
            bundle.putString("enterpriseId", enterpriseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_user_center_video, container, false)
    }

    override fun initView() {
        contentId = arguments?.getInt("contentId")
        // Bundle.getString falls back to the given default both when the key is absent and when it
        // maps to null.
        enterpriseId = arguments?.getString("enterpriseId",
            "1001")
        // The list must exist before loadData runs, because the response callback clears and fills
        // it.
        list = mutableListOf()

        mAdapter = ActAdapter()

        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // First load uses isRefresh true with page still 1, so the list is replaced rather than
        // appended to.
        loadData(true)

        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // page is reset before the request so newsList asks for the first page; the header
                // is closed after 2000 ms whether or not the response has arrived.
                page = 1
                loadData(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented before the request; the callbacks decrement it on failure, so page 3
                // becomes 4 and then 3 again, and the next pull retries the same page.
                page += 1
                loadData(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)
            }
        })

        mAdapter.setOnItemClickListener { adapter, view, position ->
            //列表点击事件处理
            val intent = Intent(activity, ActDetailActivity::class.java)
            intent.putExtra("pos", position)
            // Row data comes from list at the clicked adapter position, so this relies on list and
            // the adapter staying in step.
            intent.putExtra("id", list[position].id)
            intent.putExtra("tips", list[position].category_name)
            intent.putExtra("enterpriseId", enterpriseId)
            startActivity(intent)
        }

        // Child clicks fire only for ids registered here, so llMore must be listed before the
        // child listener can see it.
        mAdapter.addChildClickViewIds(R.id.llMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            // 子view点击事件处理
            when (view.id) {
                R.id.llMore -> {
                    if (list.size > 0) {
                        // dialog is null when the fragment has no context.
                        val dialog = context?.let {
                            NewsShareDialog(
                                it,
                                position, list[position]._isfavorite,
                                list[position].id, "article","activity",
                                enterpriseId
                            )
                        }
                        dialog?.setOnCollectListener(object : OnCollectListener {
                            override fun onCollect(pos: Int, favorite: Int) {
                                // The row changes before the server replies; a failed call only
                                // shows a toast and leaves the new local value in place.
                                list[position]._isfavorite = favorite
                                mAdapter.notifyItemChanged(position)
                                WebRetrofitService.getInstance().isFavorites(
                                    "", AcKeeper.getUserId(),
                                    list[position].id.toString(), favorite.toString(),
                                    null, "activity", list[position].title ,
                                    enterpriseId, object : BaseCallBack<BaseResponse>() {
                                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                            super.onResponse(call, response)
                                            val rsp = response.body()

                                            // A 200 reply needs no further work because the row
                                            // was already updated; a null body or any other status
                                            // shows the toast.
                                            if (rsp != null && rsp.statusCode == 200) {

                                            } else {
                                                MUtils.showToast("网络连接失败，请稍后重试～")
                                            }
                                        }
                                    })
                            }
                        })

                        // isDestroyOnDismiss(true) lets XPopup discard the dialog on dismiss, so
                        // each tap on llMore builds a fresh NewsShareDialog.
                        XPopup.Builder(context).autoOpenSoftInput(true).isDestroyOnDismiss(true)
                            .asCustom(dialog)
                            .show()
                    }
                }
            }
        }
    }

    private fun loadData(isRefresh: Boolean) {
        // Requests page and count for this contentId with the "activity" type; the callback
        // decides from isRefresh whether to replace or append.
        contentId?.let {
            WebRetrofitService.getInstance()
                .newsList("", it, "activity",
                    page, count, enterpriseId, object : BaseCallBack<NewsClassifyRsp>() {
                        override fun onResponse(
                            call: Call<NewsClassifyRsp>,
                            response: Response<NewsClassifyRsp>
                        ) {
                            super.onResponse(call, response)
                            val rsp = response.body()
                            if(rsp != null && rsp.statusCode == 200){
                                if (isRefresh) {
                                    // Clearing happens only after a successful reply, so a failed
                                    // refresh keeps the rows already shown.
                                    list.clear()
                                }
                                // On the last page the footer switches to its no-more-data state,
                                // which stops further load-more callbacks until it is reset.
                                if (rsp.data?.lastPage == true) {
                                    view?.findViewById<SmartRefreshLayout>(R.id.srl)
                                        ?.finishLoadMoreWithNoMoreData()
                                }
                                rsp.data?.list?.let { it1 -> list.addAll(it1) }
                                // The same list object is handed back to the adapter after each
                                // append, so the adapter shows the whole accumulated list.
                                mAdapter.setList(list)
                                // An empty result hides the refresh layout and shows the
                                // placeholder; any rows restore the layout and hide the
                                // placeholder.
                                if(list.size <= 0){
                                    view?.findViewById<ImageView>(
                                        R.id.ivEmpty)?.visibility = View.VISIBLE
                                    view?.findViewById<TextView>(
                                        R.id.tvEmpty)?.visibility = View.VISIBLE
                                    view?.findViewById<SmartRefreshLayout>(
                                        R.id.srl)?.visibility = View.GONE
                                } else {
                                    view?.findViewById<ImageView>(
                                        R.id.ivEmpty)?.visibility = View.GONE
                                    view?.findViewById<TextView>(
                                        R.id.tvEmpty)?.visibility = View.GONE
                                    view?.findViewById<SmartRefreshLayout>(
                                        R.id.srl)?.visibility = View.VISIBLE
                                }
                            }else{
                                // Only load-more rolls page back; a refresh leaves it at 1.
                                if (!isRefresh) page--
                                // A non-200 status or an empty body shows the placeholder only
                                // when no items are loaded.
                                if (list.isNotEmpty()) return
                                view?.findViewById<ImageView>(
                                    R.id.ivEmpty)?.visibility = View.VISIBLE
                                view?.findViewById<TextView>(
                                    R.id.tvEmpty)?.visibility = View.VISIBLE
                                view?.findViewById<SmartRefreshLayout>(
                                    R.id.srl)?.visibility = View.GONE
                            }
                        }

                        override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                            super.onFailure(call, t)
                            // A network failure follows the same rules as a bad status: roll back
                            // a load-more, and keep the rows if any are loaded.
                            if (!isRefresh) page--
                            if (list.isNotEmpty()) return
                            view?.findViewById<ImageView>(
                                R.id.ivEmpty)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(
                                R.id.tvEmpty)?.visibility = View.VISIBLE
                            view?.findViewById<SmartRefreshLayout>(
                                R.id.srl)?.visibility = View.GONE
                        }
                    }
                )
        }
    }

    //监听EventBus事件
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Bounds check on pos: with 5 rows, pos 5 is ignored instead of indexing past the end.
        if (list.size > event.pos) {
            if (event.isChange() == 1) {
                // Sticky registration in onStart redelivers the last MessageEvent on every start,
                // so this runs again each time the page returns; it only updates when pos is a row
                // of the list, isChange() is 1 and index is 10003.
                if (event.index == 10003) {
                    list[event.pos]._isfavorite = event.fav
                    mAdapter.notifyItemChanged(event.pos)
                }
            }
        }
    }

    //生命周期-1
    override fun onStart() {
        super.onStart()
        // EventBus throws if a subscriber registers twice, so registration is guarded; registering
        // here also delivers the stored sticky MessageEvent at once.
        if (!EventBus.getDefault().isRegistered(// 注册EventBus
                this
            )) EventBus.getDefault().register(this)
    }

    //生命周期-2
    override fun onStop() {
        super.onStop()
        // After unregistering, no events arrive while the fragment is stopped; the last sticky
        // event is still delivered on the next register in onStart.
        if (EventBus.getDefault().isRegistered(// 解绑EventBus
                this
            )) EventBus.getDefault().unregister(this)
    }

    /*
    切换页卡：当页卡可见时，释放掉所有的video
    */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // When this tab becomes visible, every Jzvd player is released, so a video started on
        // another page stops playing.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Jzvd.releaseAllVideos()
        }
    }
}
