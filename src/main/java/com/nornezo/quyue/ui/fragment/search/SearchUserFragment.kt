/*
 * Shows a paged, pull-to-refresh list of users matching a search term and lets a logged-in user
 * toggle following each one. newInstance stores the term and loads the first page, and loadData
 * either replaces or appends to the shared list that the adapter displays. Follow taps flip an
 * item's _status locally, send it through changeState and redraw the row. Sticky MessageEvents
 * received between onStart and onStop patch the same list. initView must run before newInstance or
 * handleEvent, since both touch lateinit fields.
 */
package com.nornezo.quyue.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.adapter.user.UserAdapter
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class SearchUserFragment : BaseFragment() {
    private lateinit var mAdapter: UserAdapter
    /**
     * Backing data shared by loading, clicks and events; the adapter is handed this same list on
     * every setList.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    /**
     * 1-based page number, advanced before a load-more request and rolled back if that request
     * fails, so a retry asks for the same page again.
     */
    private var page = 1
    private var count = 10
    /**
     * Search term, null until newInstance sets it; passed unchanged to searchPage.
     */
    private var content: String? = null

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.common_swl, container, false)
    }

    override fun initView() {
        list = mutableListOf()
        mAdapter = UserAdapter()
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        mAdapter.isUseEmpty = true
        // The empty view is shown by the adapter whenever list holds no items.
        getEmptyView("用户")?.let { mAdapter.setEmptyView(it) }
        mAdapter.setList(list)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh restarts at the first page, and loadData(true) clears the old rows once
                // the reply arrives.
                page = 1
                loadData(true)
                // finishRefresh(2000) ends the spinner after a 2000 ms delay, independent of when
                // the response arrives.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Example: while showing page 2, load more sets page to 3, and a failed reply
                // brings it back to 2.
                page++
                loadData(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)
            }
        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(context, CorpIdActivity::class.java)
                intent.putExtra("pos", position)
                list?.get(position)?.let {
                    intent.putExtra("focusUserId", it.id)
                }
                startActivity(intent)
            }
        })
        mAdapter.addChildClickViewIds(R.id.ivFollow)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Logged-out users are sent to login and the item's status is left as it was.
                if (AcKeeper.isLogin()) {
                    // Toggle rule: 0 becomes 1, while any other value, including null, becomes 0.
                    if (list[position]._status == 0) {
                        list[position]._status = 1
                    } else {
                        list[position]._status = 0
                    }
                    // The request is sent only when both status and id are non-null, but the row
                    // is redrawn either way.
                    list[position]._status?.let { list[position].id?.let { it1 -> changeState(it, it1) } }
                    mAdapter.notifyItemChanged(position)
                } else {
                    val intent = Intent(context, LoginPhoneActivity::class.java)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Sends the new follow status for one user. A 200 reply needs no action; any other reply shows
     * the server's message as a toast.
     */
    private fun changeState(status: Int, userid: Int) {
        WebRetrofitService.getInstance()
            .attention("", userid.toString(), status.toString(), null, "1001",
                object : BaseCallBack<BaseResponse>() {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if (body != null && body.statusCode == 200) {
                        } else {
                            MUtils.showToast(body?.msg)
                        }
                    }
                })
    }

    private fun getEmptyView(name: String): View? {
        val emptyView =
            layoutInflater.inflate(R.layout.empty_collect, requireView().findViewById<RecyclerView>(R.id.rv), false)
        val tv = emptyView.findViewById<TextView>(R.id.tvEmpty)
        tv.text = "还没有相关${name}"
        return emptyView
    }

    /**
     * Fetches the current page for content. It clears the list on refresh, appends the page's
     * items and re-binds the adapter.
     */
    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance()
            .searchPage(
                "", content,
                "user", page, count, "1001",
                object : BaseCallBack<NewsClassifyRsp?>() {
                    override fun onResponse(
                        call: Call<NewsClassifyRsp?>,
                        response: Response<NewsClassifyRsp?>,
                    ) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if (body != null && body.statusCode == 200) {
                            if (isRefresh) {
                                // Clearing happens only after a successful reply, so a failed
                                // refresh keeps the rows already shown.
                                list.clear()
                            }
                            if (body.data?.lastPage == true) {
                                // view? guards against the callback arriving after the fragment's
                                // view is gone; lastPage disables further load-more.
                                view?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMoreWithNoMoreData()
                            }
                            body.data?.list?.let { list.addAll(it) }
                            mAdapter.setList(list)
                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp?>, t: Throwable) {
                        super.onFailure(call, t)
                        if (!isRefresh) page--
                    }
                })
    }

    /**
     * Resets paging for a new term and re-enables load-more, which an earlier lastPage reply may
     * have turned off.
     */
    fun newInstance(searchContent: String) {

        content = searchContent
        page = 1
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setNoMoreData(false)

        loadData(true)
    }

    /**
     * Sticky subscription, so the last event posted before registration is still delivered when
     * onStart registers.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Only isChange == 1 with index 10004 is handled; it copies fav into the item at event.pos
        // and redraws that row.
        if (list.size > 0) {
            if (event.isChange == 1) {
                when (event.index) {
                    10004 -> {
                        list[event.pos]._status = event.fav
                        mAdapter.notifyItemChanged(event.pos)
                    }
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
