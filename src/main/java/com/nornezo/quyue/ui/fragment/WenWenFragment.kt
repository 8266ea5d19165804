/*
 * Shows a paged, pull-to-refresh list of items fetched through `getUserNotes`, and lets the user
 * open an item, share or favorite it, or start a new post. `initView` wires every view and starts
 * the first load. `loadData` is the one path that fills `list` and hands it to the adapter, and
 * both the refresh and the load-more listeners go through it. `page` is shared state: refresh
 * resets it to 1, load-more raises it first, and a failed load-more lowers it again. The favorite
 * toggle changes `list` before the request is sent and puts back the old flag when the request
 * fails.
 */
package com.nornezo.quyue.ui.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.PublishContentActivity
import com.nornezo.quyue.ui.activity.WenWenDetailActivity
import com.nornezo.quyue.ui.adapter.WenWenAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Response

class WenWenFragment : BaseFragment() {

    /**
     * Next page to request, starting at 1. For example, if loading page 3 fails, the value drops
     * back to 2, so the next load-more asks for page 3 again.
     */
    private var page = 1

    /**
     * Page size sent with every request, so each successful call adds at most this many items.
     */
    private val count = 10

    private lateinit var mAdapter : WenWenAdapter

    /**
     * The one list shared by the adapter and the click handlers, which index it directly with
     * adapter positions. It is only created in `initView`, so reading it earlier throws.
     */
    lateinit var list : MutableList<NewsClassifyRsp.ClassifyList>

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_wenwen, container, false)
    }

    override fun initView() {
        // Must exist before `loadData` runs, because its callback clears and appends to this list.
        list = arrayListOf()
        mAdapter = WenWenAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // The first load runs as a refresh, so a successful response replaces the list contents
        // instead of appending to them.
        loadData(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            page = 1
            loadData(true)
            // Ends the refresh animation after a fixed 2000 ms delay, whether or not the request
            // has finished or succeeded.
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnLoadMoreListener {
                // The page number goes up before the request, and `loadData` reads `page` when it
                // sends the request; a failed load-more puts it back.
                page += 1
                loadData(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)
            }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, WenWenDetailActivity::class.java).apply {
                putExtra("pos",position)
                // The `!!` throws if the item at this position has a null id.
                putExtra("id", list?.get(position)?.id!!)
                putExtra("enterpriseId", list?.get(position)?.channelId)
            })
        }
        // Child clicks reach `setOnItemChildClickListener` only for view ids registered here, so
        // only the share view opens the dialog.
        mAdapter.addChildClickViewIds(R.id.share)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (list.size > 0) {
                // Stays null when the fragment has no context, for example when it is detached.
                val mNewsShareDialog = context?.let {
                    NewsShareDialog(
                        it,
                        position,
                        list[position]._isfavorite,
                        list[position].id,
                        "question",
                        "question",
                        "1001"
                    )
                }
                mNewsShareDialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The local favorite flag changes before the request is sent; a failed
                            // request shows a toast and puts the old flag back.
                            val old = list[position]._isfavorite
                            list[position]._isfavorite = favorite
                            WebRetrofitService.getInstance().isFavorites(
                                "", AcKeeper.getUserId(), list[position].id.toString(), favorite.toString(), null,
                                "question", list[position].topics, "1001", object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>) {
                                        super.onResponse(call, response)
                                        val body = response.body()
                                        // A missing body and a non-200 `statusCode` are both
                                        // reported as a failure.
                                        if (body == null || body.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                            list[position]._isfavorite = old
                                        }
                                    }

                                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                        super.onFailure(call, t)
                                        // A transport failure puts the old flag back but shows no
                                        // toast, unlike the failed-response path.
                                        list[position]._isfavorite = old
                                    }
                                })
                        } else {
                            // When not logged in, the flag is left unchanged and the login screen
                            // opens instead.
                            val intent = Intent(activity, LoginPhoneActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
                // Because `isDestroyOnDismiss` is set, the popup is torn down on dismiss, and each
                // tap builds a new dialog.
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(mNewsShareDialog)
                    .show()
            }

        }
        // The floating button opens the publish screen; nothing here reloads the list afterwards.
        requireView().findViewById<ImageView>(R.id.fab).setOnClickListener {
            startActivity(Intent(context, PublishContentActivity::class.java))
        }
    }


    /**
     * Requests the page in `page`. A refresh replaces the list on success; a load-more appends to
     * it, or rolls `page` back on any failure.
     */
    private fun loadData(isRefresh : Boolean){
        WebRetrofitService.getInstance().getUserNotes( "", page, count, object : BaseCallBack<NewsClassifyRsp>() {
            override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                super.onResponse(call, response)
                val body = response.body()
                if (null != body){
                    if (body.statusCode == 200){
                        if (isRefresh){
                            // The list is cleared only after a successful response, so a failed
                            // refresh keeps the items already shown.
                            list?.clear()
                        }

                        if (body.data?.lastPage == true){
                            // Uses `view?` rather than `requireView()`, so a response that arrives
                            // after the view is destroyed skips this instead of throwing.
                            view?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMoreWithNoMoreData()
                        }
                        body.data?.list?.let { list?.addAll(it) }
                        // Passes the same shared list instance, so the adapter and the click
                        // handlers see the same items.
                        mAdapter?.setList(list)
                    } else if (!isRefresh) page--
                } else if (!isRefresh) page--
            }

            override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                super.onFailure(call, t)
                // A failed refresh leaves `page` at 1, since only load-more raised it.
                if (!isRefresh) page--
            }
        })
    }
}
