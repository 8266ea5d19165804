/*
 * Shows a paged list of the "question" items returned by `favoritesList` for a given user, drawn
 * through `WenWenAdapter`. `initView` reads the user id from the arguments and sets up the
 * `RecyclerView`. It then loads the first page and wires the refresh and load-more handlers, which
 * change the shared `page` counter before calling `loadData`. The fragment's own `list` backs the
 * adapter and is indexed by every click handler. The share button opens `NewsShareDialog`, whose
 * collect callback updates the favorite flag both locally and on the server. Sticky `EventBus`
 * events, received only between `onStart` and `onStop`, patch a row's favorite flag.
 */
package com.nornezo.quyue.ui.fragment.mine.zan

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

class ZanWenWenFragment : BaseFragment() {

    private lateinit var mAdapter: WenWenAdapter
    private var userId: String? = null
    /**
     * One-based page number shared by the listeners and `loadData`; it is changed before each
     * request and rolled back if a load-more does not succeed.
     */
    private var page = 1
    /**
     * Page size sent with every request.
     */
    private var count = 10
    /**
     * Rows in display order; they are passed to the adapter with `setList`, so adapter positions
     * index straight into this list.
     */
    internal lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    companion object {
        // Stores `userId` under the "userId" key, which `initView` reads back; use this instead of
        // the bare constructor so the argument is present.
        fun newInstance(userId: String?): ZanWenWenFragment {
            val fragment = ZanWenWenFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    override fun initView() {
        userId = arguments?.getString("userId", "")

        list = ArrayList()
        mAdapter = WenWenAdapter()

        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        // Lets the adapter show the empty view set below whenever it has no rows.
        mAdapter.isUseEmpty = true
        val emptyView: View? = getEmptyView("问问")
        if (emptyView != null) {
            mAdapter.setEmptyView(emptyView)
        }
        loadData(true)
        srl.setOnRefreshListener {

            // Going back to page 1 with `isRefresh` true makes the callback clear the old rows
            // before adding the first page.
            page = 1
            loadData(true)
            // Ends the refresh animation after a fixed delay, whatever the request's outcome.
            srl.finishRefresh(2000)
        }

        srl.setOnLoadMoreListener {

            // For example, page 2 becomes 3; if that request fails or returns a non-200 status,
            // the callback puts it back to 2, so the next load-more asks for page 3 again.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, WenWenDetailActivity::class.java)
            intent.putExtra("pos", position)
            intent.putExtra("id", list[position].id)
            intent.putExtra("enterpriseId", list[position].channelId)
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.share)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (list.size > 0) {
                val dialog = context?.let { NewsShareDialog(it,position, list[position].get_isfavorite(), list[position].id, "question", "question", "1001") }
                dialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        // When logged in, the local flag is set first and the request follows;
                        // otherwise only the login screen opens and nothing changes.
                        if (AcKeeper.isLogin()) {
                            list[position].set_isfavorite(favorite)
                            WebRetrofitService.getInstance().isFavorites(
                                "",
                                AcKeeper.getUserId(),
                                list[position].id.toString(),
                                favorite.toString(),
                                null,
                                "question",
                                list[position].topics,
                                "1001",
                                object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                    ) {
                                        super.onResponse(call, response)
                                        val rsp = response.body()
                                        // A missing body also counts as a failure here, since
                                        // `rsp?.statusCode` is then null.
                                        if (rsp?.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                        }
                                    }
                                })
                        } else {
                            val intent = Intent(activity, LoginPhoneActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })

                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog)
                    .show()
            }
        }
    }

    /**
     * Inflates with `rv` as the parent only for layout parameters, without attaching, so the
     * adapter can own the view.
     */
    private fun getEmptyView(name: String): View? {
        val emptyView: View = layoutInflater.inflate(
            R.layout.empty_collect,
            rv,
            false
        )

        val tvEmpty = emptyView.findViewById<TextView>(R.id.tvEmpty)
        tvEmpty.text = "还没有点赞相关$name"

        return emptyView

    }

    /**
     * The `isRefresh` flag chooses between replacing and appending rows, and decides whether a
     * failure rolls back `page`.
     */
    private fun loadData(isRefresh: Boolean) {

        WebRetrofitService.getInstance().favoritesList(
            "",
            userId,
            "0",
            "question",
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
                    if (rsp?.statusCode == 200) {
                        if (isRefresh) {
                            // Rows are cleared only after a successful response, so a failed
                            // refresh keeps the rows already shown.
                            list.clear()
                        }

                        // On the last page, further load-more is disabled; the safe call skips
                        // this if the view is already gone.
                        if (rsp.data?.lastPage == true) {
                            srl?.finishLoadMoreWithNoMoreData()
                        }

                        rsp.data?.list?.let { list.addAll(it) }

                        mAdapter.setList(list)
                    } else if (!isRefresh) page--

                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    // A failed refresh leaves `page` at 1, so only load-more attempts are undone.
                    if (!isRefresh) page--
                }

            })
    }

    /**
     * Being sticky, this also receives the last such event posted before registration in
     * `onStart`.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Only change events tagged with index 10003 apply here, and only when event.pos is a row
        // of the list.
        if (list.size > event.pos && event.isChange == 1 && event.index == 10003) {
            // For example, with five rows and `event.pos` 3, only row 3 gets the new flag and is
            // redrawn.
            list[event.pos].set_isfavorite(event.fav)
            mAdapter.notifyItemChanged(event.pos)

        }
    }

    override fun onStart() {
        super.onStart()
        // The `isRegistered` check keeps a second `onStart` from registering twice, which
        // `EventBus` rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here means events posted while stopped are not delivered, apart from the
        // latest sticky one, which arrives again on the next `onStart`.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
