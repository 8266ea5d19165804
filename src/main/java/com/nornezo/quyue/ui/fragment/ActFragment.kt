/*
 * Shows a paged list of activity items in a refreshable RecyclerView, lets the user open an item,
 * and lets them toggle an item's favorite flag. The first load asks the classify endpoint for the
 * default channel and stores its id in contentId, then fetches the item list; later loads reuse
 * that id and call the list endpoint directly. Each successful page goes into the shared list,
 * which is handed to ActAdapter and indexed by the click handlers and the EventBus handler, so a
 * position in list equals an adapter position. Favorite flags change from the share dialog and
 * from sticky MessageEvents received between onStart and onStop.
 */
package com.nornezo.quyue.ui.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.Jzvd
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.ActDetailActivity
import com.nornezo.quyue.ui.adapter.act.ActAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_act.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Response

class ActFragment :BaseFragment(){
    companion object{
        val TAG= ActFragment::class.java.simpleName
    }
    /**
     * Zero means no channel is known yet; loadData uses this to decide whether to fetch the
     * classify data first, and it stays at the first channel id once set.
     */
    private var contentId=0//频道ID=0
    /**
     * One-based page number sent to the server; refresh resets it to 1 and load-more advances it.
     */
    private var page = 1
    /**
     * Page size sent with every list request.
     */
    private var count = 10
    /**
     * Holds every loaded item in display order; the adapter gets this same list, so adapter
     * positions index into it directly.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>
    private lateinit var mAdapter: ActAdapter
    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    /**
     * The list and adapter must be created before loadData runs, because its callbacks clear, fill
     * and hand over this list.
     */
    override fun initView() {
        list= mutableListOf()
        mAdapter= ActAdapter()
        rv.layoutManager=LinearLayoutManager(activity)
        rv.adapter=mAdapter
        loadData(true)
        srl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData(true)
                // The spinner is stopped after a fixed 2000 ms delay whether or not the request
                // has answered.
                srl.finishRefresh(2000)
            }
        })
        //加载更多
        srl.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page is advanced before the request, so this call asks for the next page; a
                // failed request puts it back.
                page++
                loadData(false)
                srl.finishLoadMore(2000)
            }
        })
        //item点击
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent=Intent(activity, ActDetailActivity::class.java)
            // The adapter position goes along as "pos" together with the item id, so the detail
            // screen can refer back to this row.
            intent.putExtra("pos",position).putExtra("id",list[position].id)
            intent.putExtra("tips",list[position].category_name)
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.llMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.llMore->{
                    // An empty list has no row to act on, so the dialog is only built when items
                    // exist.
                    if (list.size > 0) {
                        // If the fragment has no context, dialog is null and the listener below is
                        // skipped by the safe call.
                        val dialog =
                            context?.let {
                                NewsShareDialog(
                                    it,
                                    position,
                                    list[position]._isfavorite,
                                    list[position].id,
                                    "article",
                                    "activity",
                                    "1001"
                                )
                            }
                        dialog?.setOnCollectListener(object : OnCollectListener {
                            override fun onCollect(pos: Int, favorite: Int) {
                                // The flag is changed locally and redrawn before the server call;
                                // a failed call shows a toast and puts the old flag back.
                                val old = list[position]._isfavorite
                                list[position]._isfavorite= favorite
                                mAdapter.notifyItemChanged(position)
                                // The server is sent the new flag as a string, with the item's id
                                // and title and the current user's id.
                                WebRetrofitService.getInstance().isFavorites("",AcKeeper.getUserId(),list[position].id.toString(),favorite.toString(),null,"activity",list[position].title,"1001",object :BaseCallBack<BaseResponse>(){
                                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                        super.onResponse(call, response)
                                        // A missing body or any status other than 200 counts as a
                                        // failure and puts the old flag back, just as a network
                                        // error does.
                                        if (response.body()==null||response.body()!!.statusCode!=200){
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                            list[position]._isfavorite= old
                                            mAdapter.notifyItemChanged(position)
                                        }
                                    }

                                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                        super.onFailure(call, t)
                                        list[position]._isfavorite= old
                                        mAdapter.notifyItemChanged(position)
                                    }
                                })
                            }
                        })
                        // isDestroyOnDismiss means each tap builds a fresh dialog rather than
                        // reusing one.
                        XPopup.Builder(context).autoOpenSoftInput(true).isDestroyOnDismiss(true)
                            .asCustom(dialog)
                            .show()
                    }
                }
            }
        }
    }
    //加载数据
    private fun loadData(isRefresh: Boolean) {
        // Only the first successful load takes this path; once contentId is set, later refreshes
        // and page loads go to the else branch.
        if (contentId==0) {
            WebRetrofitService.getInstance().classify("", "activity","1001", object : BaseCallBack<ClassifyRsp>() {
                override fun onFailure(call: Call<ClassifyRsp>, t: Throwable) {
                    MUtils.showToast("服务器连接失败，请稍后重试～")
                }

                override fun onResponse(call: Call<ClassifyRsp>, response: Response<ClassifyRsp>) {
                    super.onResponse(call, response)
                    if (response.body()!=null&&response.body()!!.statusCode==200){
                        // defaultList may be null or empty, and in that case no item list is
                        // requested at all.
                        val classify=response.body()?.data?.defaultList
                        if (!classify.isNullOrEmpty()){
                            //第一个为默认频道
                            contentId=classify[0].id
                            WebRetrofitService.getInstance().newsList("", contentId,"activity",page,count,"1001", object : BaseCallBack<NewsClassifyRsp>(){
                                override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                                    super.onResponse(call, response)
                                    if (response.body()!=null&&response.body()!!.statusCode==200) {
                                        val data = response.body()!!.data
                                        // The list is only cleared after a successful response, so
                                        // a failed refresh leaves the rows already shown.
                                        if (isRefresh) {
                                            list.clear()
                                        }
                                        /// 设置是否加载过所有数据
                                        if (data?.lastPage == true) {
                                            srl?.finishLoadMoreWithNoMoreData()
                                        }
                                        if (data?.list!=null) {
                                            list.addAll(data.list!!)
                                        }

                                        // The whole accumulated list is passed again, so the
                                        // adapter always shows every page loaded so far.
                                        mAdapter.setList(list)
                                    }
                                }
                            })
                        }
                    }
                }
            })
        }else{
            // Same handling as the first load, but on failure a load-more also steps page back,
            // e.g. page 2 becomes 3 and returns to 2, so the next attempt asks for the same page
            // again.
            WebRetrofitService.getInstance().newsList("", contentId,"activity",page,count,"1001", object :BaseCallBack<NewsClassifyRsp>(){
                override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                    super.onResponse(call, response)
                    if (response.body()!=null&&response.body()!!.statusCode==200) {
                        val data = response.body()!!.data
                        if (isRefresh) {
                            list.clear()
                        }
                        /// 设置是否加载过所有数据
                        if (data?.lastPage == true) {
                            srl?.finishLoadMoreWithNoMoreData()
                        }
                        if (data?.list!=null) {
                            list.addAll(data.list!!)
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
    }
    /**
     * Because the subscription is sticky, the last MessageEvent posted before registration is
     * delivered again on every register in onStart; setting the same flag twice does no harm.
     */
    @Subscribe(sticky = true)//事件
    fun handleEvent(event: MessageEvent){
        // Only events with isChange 1 and index 10003 are applied; event.pos comes from whichever
        // list opened the detail, so one beyond this list is skipped.
        if (list.size > event.pos&&event.isChange==1&&event.index==10003) {
            list[event.pos]._isfavorite=event.fav
            mAdapter.notifyItemChanged(event.pos)
        }
    }
    //onStart注册
    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    //onStop解绑
    override fun onStop() {
        super.onStop()
        // Unregistering in onStop means events posted while stopped are missed, apart from the
        // latest sticky one, which is replayed on the next onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Any playing videos are released when this page becomes visible, so playback from another
        // page does not go on behind it.
        if (isVisibleToUser) {
            Jzvd.releaseAllVideos()
        }
    }
}
