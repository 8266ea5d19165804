/*
 * Shows the user's collected news as a paged list inside a pull-to-refresh layout, fetched from
 * the favorites endpoint for the given userId. initView sets up the RecyclerView, the adapter and
 * the refresh and load-more listeners, then starts the first load. loadData either replaces or
 * extends the shared `list` and hands it to the adapter; click handlers and the event handler
 * index that same `list` by adapter position. Tapping a row opens the detail screen, and the more
 * button opens a share dialog whose collect callback updates the row and reports the change to the
 * server. EventBus registration spans onStart to onStop.
 */
package com.nornezo.quyue.ui.fragment.mine.collect

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class CollectNewsFragment : BaseFragment(){
    private var userId: String? =null
    /**
     * One-based page number: set to 1 on refresh, incremented before a load-more request and
     * rolled back if that request fails.
     */
    private var page: Int = 1
    private var count: Int = 10
    /**
     * Every row loaded so far, in adapter order, so adapter positions and event.pos can index it
     * directly.
     */
    private lateinit var list:MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: NewsClassifyAdapter

    companion object{
        /**
         * The id is stored under "userId", the key initView reads back.
         */
        fun newInstance(userId:String?) : CollectNewsFragment {
            val fragment = CollectNewsFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_news_classifty, container, false)
    }

    override fun initView() {
        // Bundle.getString with a default returns "" when the key is missing or holds null, so
        // newInstance(null) ends up sending "".
        userId = arguments?.getString("userId", "")
        list = mutableListOf()
        mAdapter = NewsClassifyAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter.isUseEmpty = true
        getEmptyView("新闻")?.let { mAdapter.setEmptyView(it) }

        loadData(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            page = 1
            loadData(true)
            // finishRefresh(2000) closes the header after two seconds whether or not the request
            // has returned; the response updates the list on its own.
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(2000)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener {
            // Example: after page 2 has loaded, this makes page 3; if that request fails, loadData
            // sets page back to 2 so the next pull asks for page 3 again.
            page++
            loadData(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(2000)
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            var intent = Intent(activity, NewsWebDetailActivity::class.java)
            intent.putExtra("pos", position)
            intent.putExtra("id", list[position].id!!)
            intent.putExtra("tips", list[position].category_name)
            intent.putExtra("enterpriseId", list[position].channelId)
            startActivity(intent)
        }

        mAdapter.addChildClickViewIds(R.id.vMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(list.size > 0) {
                val dialog = context?.let {
                    NewsShareDialog(
                        it, position, list[position].get_isfavorite(),
                        list[position].id!!, "article", "news", list[position].channelId
                    )
                }
                dialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The row is changed and redrawn before the request is sent, and a
                            // failed response only shows a toast, so the local flag keeps the new
                            // value.
                            list[position].set_isfavorite(favorite)
                            mAdapter.notifyItemChanged(position)
                            WebRetrofitService.getInstance().isFavorites(
                                "", AcKeeper.getUserId(), list[position].id.toString(), favorite.toString(),
                                null, "news", list[position].title, list[position].channelId,
                                object : BaseCallBack<BaseResponse>() {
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
                        } else {
                            // When not logged in, the row is left unchanged and the login screen
                            // opens instead.
                            startActivity(Intent(activity, LoginPhoneActivity::class.java))
                        }
                    }
                })
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog).show()
            }
        }
    }

    /**
     * isRefresh true replaces the rows with the current page; false appends the page to the rows
     * already shown.
     */
    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().favoritesList("", userId, "1", "news", page, count, "1001",
            object : BaseCallBack<NewsClassifyRsp>(){
                override fun onResponse(
                    call: Call<NewsClassifyRsp>,
                    response: Response<NewsClassifyRsp>
                ) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    if(rsp == null || rsp.statusCode != 200){
                        MUtils.showToast("服务器连接失败，请稍后重试～")
                        // Only a load-more rolls back page, because the refresh path has already
                        // set it to 1.
                        if(!isRefresh) page--
                        return
                    }
                    // Rows are cleared only after a successful response, so a failed refresh keeps
                    // the old list on screen.
                    if(isRefresh) list.clear()
                    // On the last page the footer shows "no more data" and stops firing load-more.
                    if(rsp.data != null && rsp.data!!.lastPage)
                        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMoreWithNoMoreData()
                    rsp.data?.list?.let { list.addAll(it) }
                    mAdapter.setList(list)
                }

                override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                    if(!isRefresh) page--
                }
            })
    }

    /**
     * Builds the empty-state view shown when the list has no rows; its text is a fixed prefix
     * followed by name, which is "新闻" from initView.
     */
    private fun getEmptyView(name:String) : View {
        val emptyView: View = layoutInflater
            .inflate(R.layout.empty_collect, requireView().findViewById<RecyclerView>(R.id.rv), false)
        val materialTextView = emptyView.findViewById<TextView>(R.id.tvEmpty)
        materialTextView.text = "还没有收藏相关${name}"
        return emptyView
    }

    /**
     * 更新收藏状态
     * index: 10002
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Events are ignored unless event.pos is a row of `list`, which it indexes directly.
        if(list.size > event.pos) {
            // Only isChange() equal to 1 together with index 10002 changes a row; any other event
            // is ignored.
            when(event.isChange()){
                1-> if(event.index == 10002) {
                    list[event.pos].set_isfavorite(event.fav)
                    mAdapter.notifyItemChanged(event.pos)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Because handleEvent is sticky, registering delivers the last posted MessageEvent
            // right away, so a favorite change made on another screen is applied on return.
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // While stopped, events are not received; only the latest sticky one is delivered at the
        // next onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
