/*
 * Shows one news category as a paged list, reading contentId and enterpriseId from the arguments
 * set by newInstance. initView wires the RecyclerView, pull-to-refresh and load-more to loadData,
 * which requests one page of count rows and either replaces or extends the shared list that the
 * adapter displays. Item taps open a detail activity, and the more button opens a share dialog
 * whose collect callback flips the favorite flag locally, sends it to the server and rolls it back
 * on error. While started, the fragment listens on EventBus for favorite changes and applies them
 * to matching rows.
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

import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.NewsWebDetailActivity
import com.nornezo.quyue.ui.adapter.news.NewsClassifyAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lxj.xpopup.XPopup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class UserCenterNewsFragment : BaseFragment() {


    /**
     * Read in initView. It is null only when the fragment has no arguments, and it is passed as-is
     * with every request and intent.
     */
    var enterpriseId: String? = null

    /**
     * One-based number of the last requested page. It is reset to 1 on refresh, raised on load
     * more and lowered again when that load fails.
     */
    private var page = 1

    /**
     * Page size sent with each list request.
     */
    private var count = 10

    companion object {
        /**
         * Stores both values in the arguments Bundle so they survive fragment re-creation and are
         * read back in initView.
         */
        fun newInstance(contentId: Int, enterpriseId: String) =
            UserCenterNewsFragment().apply {
                arguments = Bundle().apply {
                    putInt("contentId", contentId)
                    putString("enterpriseId", enterpriseId)
                }
            }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_user_center_video, container, false)
    }

    override fun initView() {
        // getInt returns 0 for a missing key, so contentId is null only when arguments is null,
        // and then loadData sends no request at all.
        val contentId = arguments?.getInt("contentId")
        // The default applies only when the key is absent; newInstance always supplies a value.
        enterpriseId = arguments?.getString("enterpriseId", "1001")
        // Both lateinit fields are set here and must exist before loadData, the click listeners or
        // handleEvent touch them.
        list = mutableListOf()
        mAdapter = NewsClassifyAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // The first load is a refresh with page still at 1.
        loadData(true, contentId)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener {
                page = 1
                loadData(true, contentId)
                // finishRefresh(2000) ends the spinner after a fixed delay, not when the reply
                // arrives.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnLoadMoreListener {
                // Example: after pages 1 and 2, page becomes 3. If that request fails, the
                // callback sets it back to 2, so the next load more asks for 3 again.
                page++
                loadData(false, contentId)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)
            }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(
                activity,
                NewsWebDetailActivity::class.java
            ).apply {
                putExtra("pos", position)
                // position indexes list directly, so the adapter must show list in the same order.
                // id must be non-null or this line throws.
                putExtra("id", list[position].id!!)
                putExtra("tips", list[position].category_name)
                putExtra("enterpriseId", enterpriseId)
            }
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.vMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (list.size > 0) {
                val bottomShareDialog =
                    context?.let {
                        NewsShareDialog(
                            it,
                            position,
                            list[position]._isfavorite!!,
                            list[position].id!!,
                            "article",
                            "news",
                            enterpriseId
                        )
                    }
                bottomShareDialog?.setOnCollectListener(object :
                    OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        // When not logged in, nothing changes locally and the login screen opens
                        // instead.
                        if (AcKeeper.isLogin()) {
                            // The flag and row are updated before the request is sent. A failed
                            // reply shows a toast and puts the old flag back.
                            val old = list[position]._isfavorite
                            list[position]._isfavorite = favorite
                            mAdapter.notifyItemChanged(position)
                            // The server gets the new flag as a string, together with the row id,
                            // title and enterpriseId.
                            WebRetrofitService.getInstance().isFavorites(
                                "",
                                AcKeeper.getUserId(),
                                list[position].id.toString(),
                                favorite.toString(),
                                null,
                                "news",
                                list[position].title,
                                enterpriseId,
                                object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                    ) {
                                        super.onResponse(call, response)
                                        val rsp = response.body()
                                        // A missing body or any statusCode other than 200 counts
                                        // as failure here, even when the HTTP call itself
                                        // succeeded.
                                        if (rsp == null || rsp.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                            list[position]._isfavorite = old
                                            mAdapter.notifyItemChanged(position)
                                        }
                                    }

                                    // A transport failure restores the saved flag, and this
                                    // override itself shows no toast.
                                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                        super.onFailure(call, t)
                                        list[position]._isfavorite = old
                                        mAdapter.notifyItemChanged(position)
                                    }
                                })
                        } else {
                            val intent = Intent(
                                activity,
                                LoginPhoneActivity::class.java
                            )
                            startActivity(intent)
                        }
                    }
                })
                // The popup is destroyed on dismiss, so a fresh dialog is built on every tap.
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(bottomShareDialog)
                    .show()
            }
        }
    }


    lateinit var mAdapter: NewsClassifyAdapter
    lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    /**
     * Requests page number page, with count rows, for contentId. isRefresh decides whether list is
     * cleared before the new rows are appended. Nothing is sent when contentId is null.
     */
    private fun loadData(isRefresh: Boolean, contentId: Int?) {
        if (contentId != null) {
            WebRetrofitService.getInstance()
                .newsList(
                    "",
                    contentId,
                    "news",
                    page,
                    count,
                    enterpriseId,
                    object : BaseCallBack<NewsClassifyRsp>() {
                        override fun onResponse(
                            call: Call<NewsClassifyRsp>,
                            response: Response<NewsClassifyRsp>
                        ) {
                            super.onResponse(call, response)
                            val rsp = response.body()
                            // A bad response shows the empty views only when no rows are loaded.
                            if (rsp == null || rsp.statusCode != 200) {
                                // Undoes the page++ from load more so that the failed page is
                                // requested again. A refresh leaves page at 1.
                                if (!isRefresh) page--
                                if (list.isNotEmpty()) return
                                view?.findViewById<ImageView>(R.id.ivEmpty)?.visibility =
                                    View.VISIBLE
                                view?.findViewById<TextView>(R.id.tvEmpty)?.visibility =
                                    View.VISIBLE
                                view?.findViewById<SmartRefreshLayout>(R.id.srl)?.visibility =
                                    View.GONE
                            } else {
                                if (isRefresh) {
                                    list.clear()
                                }
                                // Only a lastPage of exactly true stops further load more. A null
                                // or false value leaves load more enabled.
                                if (response.body()?.data?.lastPage == true) {
                                    view?.findViewById<SmartRefreshLayout>(R.id.srl)
                                        ?.finishLoadMoreWithNoMoreData()
                                }
                                // Rows are appended after the optional clear, so a refresh
                                // replaces the list and a load more extends it. A null data or
                                // list adds nothing.
                                response.body()?.data?.list?.let { list.addAll(it) }
                                mAdapter.setList(list)
                                // An empty list after a successful reply shows the empty views.
                                // Any rows show the list again, which undoes an earlier empty
                                // state.
                                if (list.size <= 0) {
                                    view?.findViewById<ImageView>(R.id.ivEmpty)?.visibility =
                                        View.VISIBLE
                                    view?.findViewById<TextView>(R.id.tvEmpty)?.visibility =
                                        View.VISIBLE
                                    view?.findViewById<SmartRefreshLayout>(R.id.srl)?.visibility =
                                        View.GONE
                                } else {
                                    view?.findViewById<ImageView>(R.id.ivEmpty)?.visibility =
                                        View.GONE
                                    view?.findViewById<TextView>(R.id.tvEmpty)?.visibility =
                                        View.GONE
                                    view?.findViewById<SmartRefreshLayout>(R.id.srl)?.visibility =
                                        View.VISIBLE
                                }
                            }
                        }

                        override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                            super.onFailure(call, t)
                            // Applies the same page rollback and empty-state rule as a non-200
                            // reply in onResponse.
                            if (!isRefresh) page--
                            if (list.isNotEmpty()) return
                            view?.findViewById<ImageView>(R.id.ivEmpty)?.visibility =
                                View.VISIBLE
                            view?.findViewById<TextView>(R.id.tvEmpty)?.visibility =
                                View.VISIBLE
                            view?.findViewById<SmartRefreshLayout>(R.id.srl)?.visibility =
                                View.GONE
                        }
                    })
        }
    }

    /**
     * Because the event is sticky, the last posted event is delivered on registration, even if it
     * was posted while the fragment was stopped. Only events with isChange 1 and index 10002 are
     * applied, and only when event.pos is a position in this list.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        if (list.size > event.pos) {
            if (event.isChange == 1 && event.index == 10002) {
                list[event.pos]._isfavorite = event.fav
                mAdapter.notifyItemChanged(event.pos)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Once unregistered, non-sticky events posted while the fragment is stopped are not
        // received.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
