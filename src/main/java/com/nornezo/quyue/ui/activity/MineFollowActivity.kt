/*
 * Shows a paged list of the accounts followed by the user whose id comes in the intent, and lets a
 * signed-in viewer follow or unfollow each row. initView connects the adapter, pull-to-refresh and
 * load-more to loadData. loadData fetches the page held in page and either replaces or extends the
 * shared list, which the adapter and both click listeners index by position. Tapping a row opens
 * one of two screens depending on its type. Tapping the follow icon flips the row's status first,
 * then calls changeState with the new value.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.BaseActivity

import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.MineFollowRsp
import com.nornezo.quyue.ui.adapter.mine.MineFollowAdapter
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_mine_follow.*

import retrofit2.Call
import retrofit2.Response

class MineFollowActivity : BaseActivity() {
    private var userId: String? = null
    /**
     * The adapter and the click listeners both use this one list, so a position in it matches the
     * adapter position.
     */
    private var list: MutableList<MineFollowRsp.Follower> = ArrayList()
    /**
     * Page numbers start at 1. Load-more raises it before the request, and loadData lowers it
     * again if that request fails.
     */
    private var page: Int = 1
    /**
     * Page size sent with every list request.
     */
    private var count = 10
    private var mAdapter = MineFollowAdapter()
    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
        setBarLeftTitle("我的关注")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_follow
    }

    override fun initView() {
        // Id of the user whose follows are listed, sent to getFocusList next to the viewer's own
        // id.
        userId = intent.getStringExtra("userId")
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        mAdapter.isUseEmpty = true
        val emptyView = getEmptyView("用户")
        if (emptyView != null) {
            mAdapter.setEmptyView(emptyView)
        }
        mAdapter.setList(list)
        srl.setOnRefreshListener {
            // Going back to page 1 with refresh true makes loadData replace the list rather than
            // add to it.
            page = 1
            loadData(true)
            // The spinner stops after a fixed delay, not when the response arrives.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // Example: after page 2 has loaded, load-more asks for page 3; if that fails, page
            // returns to 2, so the next load-more asks for page 3 again.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }

        // Loads the first page once the listeners are set up.
        loadData(true)
        mAdapter.setOnItemClickListener { adapter, view, position ->

            if (list[position].type == 3) {
                val intent = Intent(this, CorpIdActivity::class.java)
                intent.putExtra("pos", position)
                intent.putExtra("focusUserId", list[position].id)
                startActivity(intent)
            } else {
                val intent = Intent(this, UserCenterActivity::class.java)
                intent.putExtra("userId", list[position].id.toString())
                intent.putExtra("avatar",list[position].avatar)
                intent.putExtra("nick_name",list[position].nick_name)
                startActivity(intent)
            }
        }

        // Only views registered here send their clicks to the child click listener below.
        mAdapter.addChildClickViewIds(R.id.ivFollow)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(AcKeeper.isLogin()){
                // Flips the follow flag locally and redraws the row without waiting for the
                // server; changeState flips it back if the change fails.
                if (list[position].get_status() == 0) {
                    list[position].set_status(1)
                } else {
                    list[position].set_status(0)
                }
                changeState(list[position].get_status(),list[position].id)
                mAdapter.notifyItemChanged(position)
            }else{
                // When nobody is signed in the row is left unchanged and the login screen opens
                // instead.
                val intent = Intent(this, LoginPhoneActivity::class.java)

                startActivity(intent)
            }
        }
    }

    /**
     * Sends the new status as a string. A missing body or a non-200 status shows the server
     * message, and any failure puts the row's flag back.
     */
    private fun changeState(status: Int, userid: Int) {
        // The status argument is the value after the flip, so a row that was 0 sends "1".
        WebRetrofitService.getInstance().attention(
            "", userid.toString(), status.toString(), null,
            "1001", object : BaseCallBack<BaseResponse>() {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    super.onResponse(call, response)
                    val body = response.body()
                    if (body == null || body.statusCode != 200) {
                        MUtils.showToast(body?.msg)
                        undo()
                        return
                    }

                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                    undo()
                }

                fun undo() {
                    // Finds the row by user id instead of by position, because a refresh or
                    // load-more may have moved it while the request was pending; if the id is no
                    // longer in the list, nothing is restored.
                    val i = list.indexOfFirst { it.id == userid }
                    if (i < 0) return
                    // Status holds the flipped value, so a new 1 is set back to 0 and a new 0 back
                    // to 1.
                    list[i].set_status(if (status == 0) 1 else 0)
                    mAdapter.notifyItemChanged(i)
                }
            })
    }

    private fun getEmptyView(s: String): View? {
        var view: View? = null
        // Inflated against rv without attaching it; since isUseEmpty is on, the adapter shows this
        // view when the list is empty.
        view = layoutInflater.inflate(R.layout.empty_collect, rv, false)
        val tv_empty = view.findViewById<TextView>(R.id.tvEmpty)
        tv_empty.setText("还没有相关" + s)
        return view
    }

    private fun loadData(refresh: Boolean) {
        var userid: String?
        userid = if (AcKeeper.isLogin()) {
            AcKeeper.getUserId()
        } else {
            "0"
        }
        WebRetrofitService.getInstance().getFocusList("", userid, this.userId, page, count, object : BaseCallBack<MineFollowRsp>() {
            override fun onResponse(
                call: Call<MineFollowRsp>,
                response: Response<MineFollowRsp>
            ) {
                super.onResponse(call, response)
                val body = response.body()
                if (body == null || body.statusCode != 200) {
                    // A failed load-more restores the previous page number; a failed refresh
                    // leaves the current rows as they were.
                    if (!refresh) page--
                    return
                }
                // The list is cleared only after a good response, so a failed refresh does not
                // blank the screen.
                if (refresh) {
                    list.clear()
                }
                // When the server marks the last page, load-more is closed with the no-more-data
                // state.
                if (body.data?.lastPage == true) {
                    srl.finishLoadMoreWithNoMoreData()
                }
                body.data?.list?.let {
                    list.addAll(it)
                }
                mAdapter.setList(list)
            }

            override fun onFailure(call: Call<MineFollowRsp>, t: Throwable) {
                super.onFailure(call, t)
                if (!refresh) page--
            }
        })
    }
}
