/*
 * Shows news search results as a paged list: a tap opens the detail screen, and each row's more
 * button opens a share and favorite dialog. newInstance stores the query and starts a replacing
 * load. loadData calls searchPage, and only after a successful response does it turn on
 * pull-to-refresh and load-more. The list field holds the rows: loads, favorite toggles and
 * EventBus events all change it and then notify mAdapter. Favorite changes are shown at once and
 * reverted if the server call fails, and events are received only between onStart and onStop.
 */
package com.nornezo.quyue.ui.fragment.search

import android.content.Intent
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_news_classifty.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Response

class SearchNewsFragment: BaseFragment(){

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?):View{
        return inflater.inflate(R.layout.fragment_news_classifty,container,false)
    }

    override fun initView() {
        // Both gestures stay off until the first successful search turns them on in loadData, so
        // an empty screen cannot trigger paging.
        srl.setEnableRefresh(false)
        srl.setEnableLoadMore(false)
        list=ArrayList()
        mAdapter= NewsClassifyAdapter()
        rv.layoutManager= LinearLayoutManager(activity)
        rv.adapter=mAdapter
        // With the empty view enabled, the adapter shows the "no related news" layout whenever the
        // list has no rows.
        mAdapter.isUseEmpty=true
        val emptyView=getEmptyView("新闻")
        if(emptyView!=null)
            mAdapter.setEmptyView(emptyView)

        //刷新头
        srl.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 together with isRefresh=true makes loadData clear the old
                // rows and start again from the first page.
                page=1
                loadData(true)
                // The refresh animation ends after a fixed 2000 ms delay whether or not the
                // request has answered.
                srl.finishRefresh(2000)
            }
        })
        //加载更多
        srl.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and loadData steps it back on failure:
                // for example, page 2 becomes 3, the call fails, and it returns to 2 so the next
                // pull asks for 3 again.
                page++
                loadData(false)
                srl.finishLoadMore(2000)
            }
        })

        mAdapter.setOnItemClickListener { adapter, view, pos ->
            val intent=Intent(activity,NewsWebDetailActivity::class.java)
            intent.putExtra("pos",pos)
            // The adapter is given this same list, so pos indexes it directly.
            intent.putExtra("id",list[pos].id)
            intent.putExtra("tips",list[pos].category_name)
            startActivity(intent)
        }
        // Only views registered here trigger the child click listener below.
        mAdapter.addChildClickViewIds(R.id.vMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(list.size>0) {
                val dialog = context?.let {
                    // The dialog starts from the row's current favorite flag, so it can offer the
                    // opposite action.
                    NewsShareDialog(it,position,list[position].get_isfavorite(),list[position].id,"article","news","1001")
                }
                dialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos:Int,favorite: Int) {
                        // Logged-out users are sent to the login screen and the row is left
                        // unchanged.
                        if(AcKeeper.isLogin()){
                            // This is an optimistic update: the row changes before the server
                            // answers, and the callbacks below undo it on failure.
                            list[position].set_isfavorite(favorite)
                            mAdapter.notifyItemChanged(position)
                            WebRetrofitService.getInstance().isFavorites(
                                    "",
                                    AcKeeper.getUserId(),
                                    list[position].id.toString(),
                                    favorite.toString(),
                                    null,
                                    "news",
                                    list[position].title,
                                    "1001", object : BaseCallBack<BaseResponse>() {
                                override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                ) {
                                    super.onResponse(call, response)
                                    // A missing body or any status other than 200 counts as a
                                    // failure, and the row goes back to its old state.
                                    if (response.body() == null || response.body()!!.statusCode != 200) {
                                        // The revert inverts favorite: 0 becomes 1 and any other
                                        // value becomes 0, so a failed favorite=1 leaves the row
                                        // at 0.
                                        list[position].set_isfavorite(if (favorite == 0) 1 else 0)
                                        mAdapter.notifyItemChanged(position)
                                        MUtils.showToast("网络连接失败，请稍后重试～")
                                    }
                                }

                                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                    super.onFailure(call, t)
                                    // A network failure reverts the row without a toast, unlike
                                    // the bad-status path above.
                                    list[position].set_isfavorite(if (favorite == 0) 1 else 0)
                                    mAdapter.notifyItemChanged(position)
                                }
                            })
                        }
                        else{
                            val intent=Intent(activity,LoginPhoneActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
                // The popup is destroyed when dismissed, so each click builds a new dialog.
                XPopup.Builder(context)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true)
                        .asCustom(dialog)
                        .show()
            }
        }
    }

    lateinit var mAdapter: NewsClassifyAdapter
    //搜索内容
    private var content:String?=null
    //搜索分类列表
    lateinit var list:MutableList<NewsClassifyRsp.ClassifyList>
    //页码
    private var page=1
    //每页个数
    private var count=10

    /**
     * isRefresh=true replaces the list with the returned page, and false appends to it; list and
     * mAdapter must already be set by initView when the response arrives.
     */
    private fun loadData(isRefresh:Boolean){
        WebRetrofitService.getInstance().searchPage(
                "",
                content,
                "news",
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
                        if (rsp != null && rsp.statusCode == 200) {
                            if(isRefresh)
                                // The list is cleared only after a successful response, so a
                                // failed refresh keeps the old results on screen.
                                list.clear()
                            srl?.setEnableRefresh(true)
                            srl?.setEnableLoadMore(true)
                            // Marking the last page puts the layout into its no-more-data state,
                            // which stops further load-more triggers.
                            if(rsp.data?.lastPage==true)
                                srl?.finishLoadMoreWithNoMoreData()
                            // A null data list adds nothing, but setList still runs so the adapter
                            // matches list.
                            response.body()?.data?.list?.let { list.addAll(it) }
                            mAdapter.setList(list)
                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                        super.onFailure(call, t)
                        // A failed append rolls the page back; a refresh keeps its page value.
                        if (!isRefresh) page--
                        MUtils.showToast("网络连接失败，请稍后重试～")
                    }
                })

    }
    private fun getEmptyView(name:String): View? {
        // Passing rv as the parent with attach set to false gives the view layout params without
        // adding it to the RecyclerView.
        val emptyView = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val emptyDesc = emptyView.findViewById<TextView>(R.id.tvEmpty)
        emptyDesc.text="还没有相关"+name
        return emptyView
    }
    fun newInstance(searchContent:String){
        // The query is stored so that later refresh and load-more calls search for it too.
        content= searchContent
        loadData(true)
    }

    /**
     * 消息接受处理：同步收藏状态
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Because the subscription is sticky, the last posted MessageEvent is delivered as soon as
        // onStart registers. Only events whose index is 10002 are applied, and event.pos is used
        // as a row index.
        if(list.size>0){
            //请求码
            val requestCode = event.index
            //收藏状态
            val fav = event.fav
            if (requestCode== 10002) {
                list[event.pos].set_isfavorite(fav)
                mAdapter.notifyItemChanged(event.pos)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects registering the same subscriber twice, so the check keeps repeated
        // onStart calls safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering in onStop stops events from reaching the fragment while it is not visible;
        // sticky events are delivered again when it next registers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
