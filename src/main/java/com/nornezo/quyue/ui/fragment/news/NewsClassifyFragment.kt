/*
 * Shows a paged news list for one category, with ad items from getAdsData placed into it at
 * computed positions. initView wires everything: it starts one ad request and one news request,
 * and the pull-to-refresh and load-more handlers repeat them with updated page counters. Ads that
 * arrive are parked in a sorted map keyed by their target index in the combined list. Each
 * successful news response moves every parked ad whose index now exists into list, then hands list
 * to the adapter. list is the one collection that the adapter, click handlers, scroll reporting
 * and the favorite event handler all index into, so its positions must match adapter positions.
 */
package com.nornezo.quyue.ui.fragment.news

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import java.util.TreeMap

import kotlinx.android.synthetic.main.fragment_news_classifty.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class NewsClassifyFragment : BaseFragment() {

    /**
     * News page to request next. Load-more raises it before the request, and a failed load-more
     * lowers it again so the same page is retried.
     */
    private var page = 1
    private var count = 10
    /**
     * Ads requested per ad page. With one ad every six rows, 30 ads cover indices 5 through 179 of
     * the combined list.
     */
    private var advCount = 30
    private var advPage = 1
    private lateinit var mAdapter: NewsClassifyAdapter
    private lateinit var list:MutableList<NewsClassifyRsp.ClassifyList>
    /**
     * Set from the ad response's lastPage. Once true, load-more stops asking for further ad pages.
     */
    private var isAdvLast = false
    /**
     * Offset added to ad keys from the second ad page on. It is one past the largest key of the
     * previous batch, so the new batch continues the same six-row pattern.
     */
    private var advIndex = 0
    /**
     * Pending ads keyed by their final index in list. Entries leave when inserted, so it only
     * holds ads not yet placed. The ascending key order of a TreeMap is what the insertion loop in
     * loadData relies on.
     */
    private var map:TreeMap<Int, NewsClassifyRsp.ClassifyList> = TreeMap()

    companion object {
        fun newInstance(contentId: Int): NewsClassifyFragment {
            val fragment = NewsClassifyFragment()
            val bundle = Bundle()
            bundle.putInt("contentId", contentId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_news_classifty,container,false)
    }

    override fun initView() {
        // Null when the fragment was made without newInstance, in which case loadData does
        // nothing.
        val contentId = arguments?.getInt("contentId")
        list = ArrayList<NewsClassifyRsp.ClassifyList>()
        mAdapter = NewsClassifyAdapter()
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        loadAdv()
        loadData(true,contentId)
        // A refresh resets both page counters and drops pending ads, so ad positions are worked
        // out again from index 5 for the reloaded first page.
        srl.setOnRefreshListener {
            page = 1
            advPage = 1
            advIndex = 0
            map.clear()
            loadAdv()
            loadData(true,contentId)
            // Called right away, without waiting for either response.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            page++
            loadData(false,contentId)
            // A new ad page is requested when the news page reaches ten times the current ad page:
            // for example, page 10 with advPage 1 requests ad page 2. The test uses page after the
            // increment, even if that news load later fails.
            if(!isAdvLast && page >= advPage*10){
                advPage++
                loadAdv()
            }

            srl.finishLoadMore(2000)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, NewsWebDetailActivity::class.java)
            // pos lets the detail screen send back a MessageEvent whose pos handleEvent applies to
            // this same list.
            intent.putExtra("pos",position)
            intent.putExtra("id",list[position].id)
            intent.putExtra("tips",list[position].category_name)
            startActivity(intent)
        }
        mAdapter.addChildClickViewIds(R.id.vMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (list.size > 0) {
                val shareDialog = context?.let {
                    NewsShareDialog(
                        it,
                        position,
                        list[position]._isfavorite,
                        list[position].id,
                        "article",
                        "news",
                        "1001"
                    )
                }
                shareDialog?.setOnCollectListener(object :
                    OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The local flag changes before the request is sent. A failed request
                            // shows a toast and puts the old flag back.
                            val old = list[position]._isfavorite
                            list[position]._isfavorite = favorite
                            WebRetrofitService.getInstance().isFavorites(
                                "",
                                AcKeeper.getUserId(),
                                list[position].id.toString(),
                                favorite.toString(),
                                null,
                                "news",
                                list[position].title,
                                "1001",
                                object : BaseCallBack<BaseResponse?>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse?>,
                                        response: Response<BaseResponse?>
                                    ) {
                                        super.onResponse(call, response)
                                        // A missing body counts as a failure, just like any status
                                        // other than 200.
                                        if (response.body()?.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                            list[position]._isfavorite = old
                                        }
                                    }

                                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                                        super.onFailure(call, t)
                                        list[position]._isfavorite = old
                                    }
                                })
                        } else {
                            val intent = Intent(activity, LoginPhoneActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
                XPopup.Builder(
                    context
                ).autoOpenSoftInput(true).isDestroyOnDismiss(true)
                    .asCustom(shareDialog).show()
            }
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The cast holds because initView sets a LinearLayoutManager on rv.
                val linearLayoutManager = rv.layoutManager as LinearLayoutManager
                val lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                super.onScrollStateChanged(recyclerView, newState)
                // Only the last visible row is checked. An impression is sent each time scrolling
                // settles with that row on an ad, so the same ad can be reported more than once.
                // The > 0 test excludes position 0 as well as -1, which means no item is visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Report an ad impression when scrolling stops on an ad item
                    if(lastVisiblePosition > 0 && list[lastVisiblePosition].haspic == 0){
                        WebRetrofitService.getInstance().reportAdsData(
                            "",
                            list[lastVisiblePosition]._activity_id,
                            list[lastVisiblePosition].id.toString(),
                            list[lastVisiblePosition].channelId,
                            "1",
                            list[lastVisiblePosition].plan_id,
                            object : BaseCallBack<BaseResponse?>() {
                                override fun onResponse(
                                    call: Call<BaseResponse?>,
                                    response: Response<BaseResponse?>
                                ) {
                                    super.onResponse(call, response)

                                }
                            })
                    }
                }
            }
        })
    }

    private fun loadAdv(){
        WebRetrofitService.getInstance().getAdsData(
            "",
            "inforFlow",
            "quyue",
            advPage,
            advCount,
            object : BaseCallBack<NewsClassifyRsp?>() {
                override fun onResponse(
                    call: Call<NewsClassifyRsp?>,
                    response: Response<NewsClassifyRsp?>
                ) {
                    super.onResponse(call, response)
                    val body = response.body()
                    // Nothing changes when the status is not 200 or data is null; pending ads and
                    // counters stay as they were.
                    if (body?.statusCode == 200 && body.data!=null) {
                        try {
                            // lastPage is stored before the list is read, so an empty last page
                            // still stops further ad requests.
                            isAdvLast = body.data!!.lastPage
                            if(body.data?.list !=null && body.data!!.list.isNotEmpty() ){
                                // One ad slot after every five news items
                                for (i in 0 until body.data!!.list.size){
                                    // For example, the first page puts ads at 5, 11, 17 and so on,
                                    // leaving five news rows between them. With advIndex 180, the
                                    // second page starts at 185.
                                    if(advPage > 1){
                                        map[i*6+5+advIndex] = body.data!!.list[i]
                                    }else{
                                        map[i*6+5] = body.data!!.list[i]
                                    }
                                }
                                // Taken right after filling, so it is the largest key of this
                                // batch even if earlier ones were already inserted.
                                advIndex = map.lastKey()+1
                            }
                        }catch (e: Exception){
                            // Any exception while filling drops all pending ads, including ones
                            // from earlier pages that were not yet inserted.
                            map.clear()
                        }

                    }
                }
            })
    }

    private fun loadData(isRefresh:Boolean, contentId:Int?){
        if(contentId!=null){
            WebRetrofitService.getInstance().newsList("",contentId,"news",page,count,"1001",
                object : BaseCallBack<NewsClassifyRsp?>() {
                    override fun onResponse(
                        call: Call<NewsClassifyRsp?>,
                        response: Response<NewsClassifyRsp?>
                    ) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if(body?.statusCode == 200){
                            // On refresh, list is cleared only once the response succeeds, so a
                            // failed refresh keeps the old rows.
                            if(isRefresh) list.clear()
                            if(body.data!=null&& body.data!!.lastPage){
                                srl?.finishLoadMoreWithNoMoreData()
                            }
                            response.body()?.data?.list?.let { list.addAll(it) }
                            // Insert pending ads whose slot now lies within the loaded list
                            if(!map.isEmpty()){
                                val iterator = map.entries.iterator()
                                // Keys are visited in ascending order, and each insert grows list
                                // by one, so a later key can become valid within the same pass.
                                // For example, with ten news rows, key 5 is inserted and the size
                                // becomes 11; key 11 is not below 11, so it waits for the next
                                // page. Ads that arrive after a news response are placed only on
                                // the next successful one.
                                while (iterator.hasNext()){
                                    val entry = iterator.next()
                                    if(entry.key<list.size){
                                        list.add(entry.key,entry.value)
                                        iterator.remove()
                                    }
                                }
                            }
                            // The whole list is passed again after every successful load, ads
                            // included.
                            mAdapter.setList(list)
                        } else if (!isRefresh) page--
                    }

                    override fun onFailure(call: Call<NewsClassifyRsp?>, t: Throwable) {
                        super.onFailure(call, t)
                        // A network failure on load-more steps page back, the same as a reply
                        // other than 200. A failed refresh leaves the counters as they were reset.
                        if (!isRefresh) page--
                    }
                })
        }
    }

    /**
     * Sticky, so the last posted event is delivered again on every register in onStart. event.pos
     * comes from the list that opened the article, so one beyond this list is skipped.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Only events with isChange 1 and index 10002 apply. The favorite flag is overwritten and
        // just that row is redrawn.
        if(list.size > event.pos && event.isChange == 1 && event.index == 10002){
            list[event.pos]._isfavorite = event.fav
            mAdapter.notifyItemChanged(event.pos)
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered checks stop register and unregister from running twice for one start
        // and stop pair.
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
