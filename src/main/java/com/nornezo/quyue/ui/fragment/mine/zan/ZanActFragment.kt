/*
 * Shows one page at a time of the activity entries returned by favoritesList for the user id
 * passed to newInstance, in a RecyclerView with pull-to-refresh and load-more. initView sets up
 * the adapter, the empty view, the first load and all listeners. loadData either replaces or
 * appends to the shared list, and the adapter and every click handler index that list by position.
 * The share dialog flips an item's flag locally, then sends it with isFavorites. Between onStart
 * and onStop, sticky MessageEvents can also change an item's flag.
 */
package com.nornezo.quyue.ui.fragment.mine.zan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import kotlinx.android.synthetic.main.empty_collect.view.*
import kotlinx.android.synthetic.main.fragment_act.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

//点赞活动
class ZanActFragment: BaseFragment() {
    /**
     * Null when the fragment has no arguments; newInstance(null) stores null, which getString
     * turns into "".
     */
    private var userId: String? = null
    private lateinit var mAdapter: ActAdapter
    /**
     * One-based page number sent to favoritesList; pull-to-refresh resets it to 1.
     */
    private var page: Int = 1
    private var count: Int = 10

    /**
     * Shared with the adapter through setList, so an adapter position is an index into this list.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.fragment_act, container, false)
    }

    override fun initView() {
        userId = arguments?.getString("userId", "")
        list = ArrayList<NewsClassifyRsp.ClassifyList>()
        mAdapter = ActAdapter()

        requireView().rv.layoutManager = LinearLayoutManager(activity)
        requireView().rv.adapter = mAdapter
        mAdapter.isUseEmpty = true
        val emptyView = getEmptyView("活动")
        if (emptyView != null) {
            mAdapter.setEmptyView(emptyView)
        }

        // The first load counts as a refresh, so it clears the list and never lowers the page
        // number.
        loadData(true)

        requireView().srl.setOnRefreshListener { refreshLayout ->
            page = 1
            loadData(true)
            // The refresh indicator closes after 2000 ms whatever the request returns.
            requireView().srl.finishRefresh(2000)
        };
        // The page number is raised before the request, so page 1 then 2, 3 and so on are asked
        // for, 10 rows each; a failed request lowers it again.
        requireView().srl.setOnLoadMoreListener { refreshLayout ->
            page++
            loadData(false)
            requireView().srl.finishLoadMore(2000)
        };

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, ActDetailActivity::class.java)
            intent.putExtra("pos", position)
            intent.putExtra("id", list[position].id)
            intent.putExtra("tips", list[position].category_name)
            intent.putExtra("enterpriseId", list[position].channelId)
            startActivity(intent)
        }

        // The row's llMore view must be registered here, or the child click listener below never
        // sees its clicks.
        mAdapter.addChildClickViewIds(R.id.llMore)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.llMore -> {
                    if (list.size > 0) {
                        val dialog = context?.let { it ->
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
                        dialog?.setOnCollectListener(object : OnCollectListener{
                            override fun onCollect(pos: Int, favorite: Int) {
                                // The flag and the row change before the request is sent; a
                                // failing request only shows a toast.
                                list[position].set_isfavorite(favorite)
                                mAdapter.notifyItemChanged(position)
                                WebRetrofitService.getInstance().isFavorites("", AcKeeper.getUserId(),list[position].id.toString(), favorite.toString(),null, "activity", list[position].title, list[position].channelId, object : BaseCallBack<BaseResponse>(){
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                    ) {
                                        super.onResponse(call, response)
                                        val rsp = response.body()
                                        // A missing body makes rsp null, which also differs from
                                        // 200 and shows the toast.
                                        if (rsp?.statusCode != 200){
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                        }
                                    }
                                })
                            }
                        })
                        XPopup.Builder(context)
                            .autoOpenSoftInput(true)
                            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                            .asCustom(dialog)
                            .show()
                    }
                }
            }
        }

    }

    private fun getEmptyView(name: String):View {
        // Passing rv gives the view layout params from that parent without attaching it, because
        // attachToRoot is false.
        val view = layoutInflater.inflate(R.layout.empty_collect, requireView().rv, false)
        view.tvEmpty.text = "还没有点赞相关${name}"
        return view
    }

    private fun loadData(isRefresh: Boolean) {
        WebRetrofitService.getInstance().favoritesList("", userId, "0", "activity", page, count, "1001", object : BaseCallBack<NewsClassifyRsp>(){
            override fun onResponse(call: Call<NewsClassifyRsp>, response: Response<NewsClassifyRsp>) {
                super.onResponse(call, response)
                val rsp = response.body()
                if (rsp?.statusCode == 200){
                    // A refresh clears first, so the page replaces the rows; load-more appends.
                    // For example, after pages 1 and 2, list holds up to 20 rows.
                    if (isRefresh) list.clear()
                    // Once the server marks the last page, load-more stays disabled until the
                    // refresh layout is reset; view?.srl is null-safe because the fragment's view
                    // may be gone when the response arrives.
                    if (rsp.data?.lastPage == true){
                        view?.srl?.finishLoadMoreWithNoMoreData()
                    }
                    rsp.data?.list?.let { list.addAll(it) }
                    mAdapter.setList(list)
                } else if (!isRefresh) page--
            }

            override fun onFailure(call: Call<NewsClassifyRsp>, t: Throwable) {
                super.onFailure(call, t)
                if (!isRefresh) page--
            }
        })
    }

    companion object{
        /**
         * The user id travels in the arguments bundle, where initView reads it.
         */
        fun newInstance(userId: String?): ZanActFragment{
            val fragment = ZanActFragment()
            var bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Because the subscription is sticky, registering in onStart also delivers the last posted
     * MessageEvent. The size check keeps getPos inside the list.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent){
        if (list.size > event.getPos()){
            if (event.isChange() == 1){
                if (event.getIndex() == 10003){
                    list[event.getPos()].set_isfavorite(event.getFav())
                    mAdapter.notifyItemChanged(event.getPos())
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so the check matters when
        // onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // No events arrive while the fragment is stopped; a sticky event posted meanwhile is
        // delivered at the next onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
