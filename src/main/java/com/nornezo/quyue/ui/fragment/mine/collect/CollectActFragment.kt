/*
 * Shows the user's collected activities as a paged list and keeps each item's favorite flag
 * current. initView wires the list, refresh and load-more to loadData, which asks favoritesList
 * for the current page and fills the local list that backs ActAdapter. Tapping a row opens
 * ActDetailActivity; tapping its llMore view opens a share dialog whose collect callback changes
 * the flag locally and then reports it to the server. Between onStart and onStop the fragment is
 * registered on EventBus, and sticky MessageEvents can change the flag of a listed item by
 * position.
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
import com.nornezo.quyue.ui.activity.ActDetailActivity
import com.nornezo.quyue.ui.adapter.act.ActAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_act.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class CollectActFragment : BaseFragment() {
    companion object {
        /**
         * The id is stored under "userId" and read back in initView; Bundle.getString with a
         * default returns "" when the stored value is null.
         */
        fun newInstance(userId: String?): CollectActFragment {
            val fragment = CollectActFragment()
            val args = Bundle()
            args.putString("userId", userId)
            fragment.arguments = args
            return fragment
        }
    }


    private var userId: String? = null
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: ActAdapter
    /**
     * Page numbers start at 1, and each request asks for count items.
     */
    private var page = 1
    private var count = 10
    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    override fun initView() {
        userId = arguments?.getString("userId", "")
        list = arrayListOf()
        mAdapter = ActAdapter()
        requireView().rv.layoutManager = LinearLayoutManager(activity)
        requireView().rv.adapter = mAdapter
        // 使用空视图
        mAdapter.isUseEmpty = true
        val emptyView: View? = getEmptyView("活动")
        // 设置空视图
        emptyView?.let { mAdapter.setEmptyView(it) }
        // The first load counts as a refresh, so it replaces the list rather than appending to it.
        loadData(true)

        requireView().srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // The refresh indicator is closed after a fixed delay rather than when the request
            // returns.
            requireView().srl.finishRefresh(2000)
        }
        requireView().srl.setOnLoadMoreListener {
            // The page number is raised before the request; loadData lowers it again on failure,
            // so the next load-more asks for the same page.
            page += 1
            loadData(false)
            requireView().srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, ActDetailActivity::class.java)
            intent.putExtra("pos", position)
            // Positions index straight into list because loadData passes this same list to the
            // adapter.
            intent.putExtra("id", list[position].id)
            intent.putExtra("tips", list[position].category_name)
            intent.putExtra("enterpriseId", list[position].channelId)
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.llMore)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.llMore && list.size > 0) {
                val courseShareDialog: NewsShareDialog? =
                    context?.let {
                        NewsShareDialog(
                            it,
                            position,
                            list[position].get_isfavorite(),
                            list[position].id,
                            "article",
                            "activity",
                            list[position].channelId
                        )
                    }
                courseShareDialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, fav: Int) {
                        // The flag and the row change before the server answers; a failed request
                        // only shows a toast and leaves the local flag as set.
                        list[position].set_isfavorite(fav)
                        mAdapter.notifyItemChanged(position)
                        WebRetrofitService.getInstance().isFavorites(
                            "", AcKeeper.getUserId(),
                            list[position].id.toString(), fav.toString(), null, "activity",
                            list[position].title, list[position].channelId, object : BaseCallBack<BaseResponse>() {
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
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(courseShareDialog).show()
            }
        }
    }

    private fun getEmptyView(name: String): View? {
        // The view is inflated against rv to get layout params but is not attached; the adapter
        // places it when the list is empty.
        val view: View = layoutInflater.inflate(R.layout.empty_collect, requireView().rv, false)
        view.findViewById<TextView>(R.id.tvEmpty).text = "还没有收藏相关${name}"
        return view
    }

    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance()
            .favoritesList("", userId, "1", "activity", page, count, "1001",
                object : BaseCallBack<NewsClassifyRsp>() {
                    override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                        super.onResponse(call, response)
                        val rsp = response.body()
                        if (rsp != null && rsp.statusCode == 200) {
                            // The list is cleared only after a successful response, so a failed
                            // refresh keeps the items already shown.
                            if (isRefresh) {
                                list.clear()
                            }
                            // Once the server reports the last page, further load-more is
                            // disabled; the safe call covers a callback that arrives after the
                            // fragment's view is gone.
                            if (rsp.data?.lastPage == true) {
                                view?.srl?.finishLoadMoreWithNoMoreData()
                            }
                            rsp.data?.list?.let {
                                list.addAll(it)
                            }
                            mAdapter.setList(list)
                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        if (!isRefresh) page--
                    }
                })
    }


    //消息事件
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // The size check keeps event.pos inside the list, and only events with isChange 1 and
        // index 10003 change anything.
        if (list.size > event.pos && event.isChange == 1 && event.index == 10003) {
            list[event.pos].set_isfavorite(event.fav)
            mAdapter.notifyItemChanged(event.pos)
        }
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a second registration; because the subscriber is sticky, the last
        // posted MessageEvent is delivered as soon as it registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // After unregistering, events posted while the fragment is stopped are not handled here
        // until the next onStart, apart from the sticky one.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
