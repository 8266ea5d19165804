/*
 * Shows a paged list of news items that the user given in the arguments has favorited, loaded
 * through favoritesList and displayed by a NewsClassifyAdapter. The mutable list is the shared
 * backing data: loadData fills or replaces it, the click handlers index into it by adapter
 * position, and the favorite toggle and EventBus handler change single entries and refresh that
 * row. Pull-to-refresh resets the page to 1, and load-more advances it before each request. A tap
 * on the vMore child view opens a share dialog whose collect callback updates the item and sends
 * isFavorites, or opens login when no user is logged in. The subscriber receives sticky events
 * only while registered, between onStart and onStop.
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
import com.nornezo.quyue.ui.activity.NewsWebDetailActivity
import com.nornezo.quyue.ui.adapter.news.NewsClassifyAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragment_news_classifty.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class ZanNewsFragment : BaseFragment() {
    /**
     * Read in initView from the "userId" argument that newInstance stores; stays null if the
     * fragment has no arguments.
     */
    private var userId: String? = null
    /**
     * One-based page index. Load-more increments it before requesting, and a failed load-more
     * decrements it again, so the next attempt asks for the same page.
     */
    private var page: Int = 1
    private var count: Int = 10
    /**
     * Item positions match adapter positions because the adapter receives this list through
     * setList.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: NewsClassifyAdapter

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.fragment_news_classifty, container, false)

    override fun initView() {
        userId = arguments?.getString("userId", "")
        list = mutableListOf()
        mAdapter = NewsClassifyAdapter()
        rv.layoutManager = LinearLayoutManager(this@ZanNewsFragment.activity)
        rv.adapter = mAdapter
        // With isUseEmpty set, the adapter shows the view from getEmptyView whenever the list is
        // empty.
        mAdapter.isUseEmpty = true
        val emptyView = getEmptyView("新闻")
        if (emptyView != null) mAdapter.setEmptyView(emptyView)
        // The first load counts as a refresh, so the list is cleared before page 1 is added.
        loadData(true)
        srl.setOnRefreshListener {
            // After pages 1 to 3 are loaded, a pull requests page 1 again and loadData(true)
            // replaces all items rather than appending.
            page = 1
            loadData(true)
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(this@ZanNewsFragment.activity, NewsWebDetailActivity::class.java)
            intent.putExtra("pos", i)
            // The !! throws if the item's id is null.
            intent.putExtra("id", list[i]?.getId()!!)
            intent.putExtra("tips", list[i]?.getCategory_name())
            intent.putExtra("enterpriseId", list[i]?.getChannelId())
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.vMore)
        mAdapter.setOnItemChildClickListener { _, _, i ->
            if (list.size > 0) {
                val dialog = context?.let {
                    NewsShareDialog(
                        it,
                        i,
                        list[i].get_isfavorite(),
                        list[i].getId(),
                        "article", "news",
                        list[i].getChannelId()
                    )
                }
                dialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The local flag is set and the row redrawn before the request, which
                            // sends the new value read back from the item.
                            list[i].set_isfavorite(favorite)
                            mAdapter.notifyItemChanged(i)
                            WebRetrofitService.getInstance().isFavorites(
                                "",
                                AcKeeper.getUserId(),
                                "${list[i].getId()}",
                                "${list[i].get_isfavorite()}",
                                null,
                                "news",
                                list[i].getTitle(),
                                list[i].getChannelId(),
                                object : BaseCallBack<BaseResponse>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                    ) {
                                        super.onResponse(call, response)
                                        val body = response.body()
                                        // A null body or a status other than 200 only shows a
                                        // toast; the local favorite change stays as it is.
                                        if (body == null || body.getStatusCode() != 200) MUtils.showToast("网络连接失败，请稍后重试～")
                                    }
                                })
                        } else {
                            startActivity(
                                Intent(
                                    this@ZanNewsFragment.activity,
                                    LoginPhoneActivity::class.java
                                )
                            )
                        }
                    }
                })
                // The dialog is null when the fragment has no context, because it is built inside
                // context?.let.
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog)
                    .show()
            }
        }
    }

    /**
     * With isRefresh true the list is cleared before new items are added; with false they are
     * appended. For example, a successful page 2 with count 10 adds ten items after the first ten.
     */
    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance()
            .favoritesList("", userId, "0", "news", page, count, "1001", object : BaseCallBack<NewsClassifyRsp>() {
                override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    if (rsp != null && rsp.getStatusCode() == 200) {
                        if (isRefresh) list.clear()
                        rsp.getData()?.let { data ->
                            if (data.getLastPage()) srl?.finishLoadMoreWithNoMoreData()
                            data.getList()?.let { newsList ->
                                list.addAll(newsList)
                            }
                        }
                        // Every success passes the same list object to the adapter, even when the
                        // response has no data.
                        mAdapter.setList(list)
                    } else {
                        MUtils.showToast(rsp?.getMsg())
                        // Undoes the increment from load-more; a failed refresh leaves the page at
                        // 1.
                        if (!isRefresh) page--
                    }
                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                    if (!isRefresh) page--
                }
            })
    }

    private fun getEmptyView(name: String): View? {
        // Inflated with rv as parent for layout params but not attached to it.
        val view = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val tvTips = view.findViewById<TextView>(R.id.tvEmpty)
        tvTips.text = "还没有点赞相关${name}"
        return view
    }

    // Syncs a favorite state changed on another screen
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Ignores positions outside the list; with five items, an event for position 5 is dropped.
        if (list.size > event.getPos()) {
            // Only events with change flag 1 and index 10002 update the favorite flag.
            if (event.isChange() == 1 && event.getIndex() == 10002) {
                list[event.getPos()].set_isfavorite(event.getFav())
                mAdapter.notifyItemChanged(event.getPos())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check stops a second registration when onStart runs again; as the
        // subscriber is sticky, the last posted MessageEvent is delivered on registering.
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

    companion object {
        /**
         * Stores userId in the arguments bundle that initView reads.
         */
        fun newInstance(userId: String): ZanNewsFragment {
            val fragment = ZanNewsFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
