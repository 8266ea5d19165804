/*
 * Shows the user's favorited "question" items as a paged list with pull-to-refresh and load-more,
 * opens a detail screen on row tap, and opens a share dialog from each row's share button.
 * initView builds the shared list and the adapter, then loadData fetches page number page with
 * count items per page and either replaces or appends to list before handing it to the adapter.
 * The page counter is shared: refresh resets it to 1, load-more raises it before the request, and
 * loadData steps it back when an append fails. Favorite flags in list change from the share dialog
 * and from sticky EventBus events, which are handled only between onStart and onStop.
 */
package com.nornezo.quyue.ui.fragment.mine.collect

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.WenWenDetailActivity
import com.nornezo.quyue.ui.adapter.WenWenAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_act.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class CollectWenWenFragment : BaseFragment() {

    private var userId: String? = null

    /**
     * One-based page index sent to favoritesList; the refresh and load-more listeners move it and
     * loadData rolls it back after a failed append.
     */
    private var page = 1
    private var count = 10
    /**
     * Backing rows for the adapter; click positions and event.pos index straight into it, so it
     * must keep the same order as the adapter rows.
     */
    lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: WenWenAdapter

    companion object {
        fun newInstance(userId: String?): CollectWenWenFragment {
            val args = Bundle()
            args.putString("userId", userId)
            val fragment = CollectWenWenFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    override fun initView() {
        userId = arguments?.getString("userId","")

        list = ArrayList()
        mAdapter = WenWenAdapter()
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        mAdapter.apply {
            isUseEmpty = true
            getEmptyView("问问")?.let { setEmptyView(it) }
        }
        // The first load counts as a refresh, so list is cleared before it is filled.
        loadData(true)

        // 下拉刷新
        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // The spinner stops after a fixed 2000 ms, whether or not the request has returned.
            srl.finishRefresh(2000)
        }
        // 加载更多
        srl.setOnLoadMoreListener {
            // Raised before the request; for example, going from page 3 raises it to 4, and a
            // failed load puts it back to 3 so the next load-more asks for 4 again.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }

        mAdapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(activity, WenWenDetailActivity::class.java).apply {
                putExtra("pos", i)
                // The adapter position is used directly as an index into list.
                putExtra("id", list[i]?.id!!)
                putExtra("enterpriseId", list[i]?.channelId)
            })
        }
        // Without this registration the child click listener below never fires for the share view.
        mAdapter.addChildClickViewIds(R.id.share) // 分享
        mAdapter.setOnItemChildClickListener { _, _, i ->
            if (list.size > 0) {
                // 分享弹框
                val dialog = context?.let {
                    // The dialog gets the row position, its current favorite flag, the item id and
                    // fixed type strings; it is only built when context is non-null.
                    NewsShareDialog(
                        it, i, list[i]._isfavorite, list[i].id!!,
                        "question", "question","1001"
                    )
                }
                dialog?.setOnCollectListener(object : OnCollectListener{
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The flag is set before the request and stays set even if the server
                            // reports an error, when only a toast is shown.
                            list[i]._isfavorite = favorite
                            WebRetrofitService.getInstance()
                                .isFavorites(
                                    "",
                                    AcKeeper.getUserId(),
                                    "${list[i].id}",
                                    "$favorite",
                                    null,
                                    "question",
                                    list[i].topics,
                                    "1001",
                                    object : BaseCallBack<BaseResponse>() {
                                        override fun onResponse(
                                            call: Call<BaseResponse>,
                                            response: Response<BaseResponse>
                                        ) {
                                            super.onResponse(call, response)
                                            val body = response.body()
                                            // A missing body or any statusCode other than 200
                                            // counts as failure.
                                            if (body == null || body.statusCode != 200) {
                                                MUtils.showToast("网络连接失败，请稍后重试～")
                                            }
                                        }
                                    }
                                )
                        } else {
                            // When not logged in, the favorite flag is left unchanged and the
                            // login screen opens instead.
                            startActivity(
                                Intent(
                                    activity,
                                    LoginPhoneActivity::class.java
                                )
                            )
                        }
                    }
                })
                // A new popup is built on each click and destroyed on dismiss.
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog)
                    .show()
            }
        }
    }

    private fun getEmptyView(name: String): View? {
        // Inflated with rv as parent but not attached, so its layout params fit the RecyclerView.
        val view = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val tv_empty = view.findViewById<TextView>(R.id.tvEmpty)
        tv_empty.text = "还没有收藏相关$name"
        return view
    }

    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance()
            .favoritesList("", userId, "1", "question", page, count, "1001", object : BaseCallBack<NewsClassifyRsp>() {
                override fun onResponse(
                    call: Call<NewsClassifyRsp>,
                    response: Response<NewsClassifyRsp>
                ) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    // A non-200 reply on load-more takes the same rollback of page as a network
                    // failure; a failed refresh leaves page at 1.
                    if (rsp != null && rsp.statusCode == 200) {
                        if (isRefresh) {
                            // Cleared only after a good response, so a failed refresh keeps the
                            // rows already shown.
                            list.clear()
                        }
                        // 加载到最后一页
                        if (rsp.data?.lastPage == true) {
                            // Safe call because the synthetic view can be null if the response
                            // arrives after the view is gone.
                            srl?.finishLoadMoreWithNoMoreData()
                        }
                        rsp.data?.list?.let { list.addAll(it) }
                        // The whole accumulated list is passed each time, not just the new page.
                        mAdapter.setList(list)
                    } else if (!isRefresh) page--
                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    // Undo the increment made by the load-more listener so the same page is
                    // requested next time.
                    if (!isRefresh) page--
                }
            })
    }

    /**
     * 订阅EventBus：用于收藏
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // This is a sticky subscriber registered in onStart, so the last posted MessageEvent is
        // delivered again on each start. Only events with isChange 1 and index 10003 apply here,
        // and only when event.pos is a row of list.
        if (list.size > event.pos) {
            if (event.isChange == 1 && event.index == 10003) {
                list[event.pos]._isfavorite = event.fav
                mAdapter.notifyItemChanged(event.pos)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()
                .register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here stops updates while the fragment is not started; the sticky event is
        // delivered again on the next onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()
                .unregister(this)
        }
    }
}
