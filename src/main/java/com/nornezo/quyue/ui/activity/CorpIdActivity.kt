/*
 * Shows a profile page for the user whose id arrives in the focusUserId extra: a header with name,
 * avatar, counts and follow and like buttons, above a tabbed ViewPager of content sections.
 * initView starts two independent requests, loadViewPager for the tabs and loadData for the
 * header, and then wires the click handlers, so the requests may finish in either order. The
 * follow and like handlers update the header and the fields isFollow, fans, isZan and likes at
 * once, then send the new state through changeState. onStop posts the current follow state,
 * together with the pos extra, to EventBus subscribers.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent
import android.view.KeyEvent

import androidx.fragment.app.Fragment

import base.BaseActivity

import cn.jzvd.Jzvd

import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.network.rsp.HomePageRsp
import com.nornezo.quyue.network.rsp.UserInfoRsp
import com.nornezo.quyue.ui.adapter.UserTabAdapter
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterActFragment
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterHtmlFragment
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterNewsFragment
import com.nornezo.quyue.ui.fragment.mine.user.UserCenterVideoFragment
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils

import kotlinx.android.synthetic.main.activity_corp_id.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class CorpIdActivity : BaseActivity() {
    /**
     * Index passed in through the pos extra. It is not read here except to be echoed back in the
     * MessageEvent posted from onStop.
     */
    private var pos = 0
    /**
     * Like flag from the server. A value of 1 shows the not-yet-liked button, while null or any
     * other value shows the liked state. The like handler switches it between 1 and 0.
     */
    private var isZan: Int? = null
    /**
     * Follow flag. A value of 0 shows the followed button, while null or any other value shows the
     * follow prompt. The follow handler switches it between 0 and 1, and onStop posts nothing
     * while it is still null.
     */
    private var isFollow: Int? = null
    /**
     * Kept locally so that follow clicks can move the shown fan count by one without refetching.
     * loadData replaces it with the server value.
     */
    private var fans: Int? = 0
    private var likes :Int? = 0
    /**
     * Becomes 1 after the first logged-in follow click and stays 1. Like clicks leave it alone. It
     * is sent as the first MessageEvent argument in onStop.
     */
    private var isChange = 0
    /**
     * Read from the focusUserId extra with a default of 0, so a missing extra makes every request
     * use the string "0".
     */
    private var focusUserId :Int? = null
    private var type = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_corp_id
    }

    override fun setToolbar() {

    }
    /**
     * loadViewPager appends titles and fragments in pairs, so index i of titles labels index i of
     * fragments when both are handed to UserTabAdapter.
     */
    var titles = arrayListOf<String>()
    var fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Both requests are only started here. A click that lands before loadData returns works on the
     * initial values: a follow click then turns isFollow from null to 0 and fans from 0 to 1.
     */
    override fun initView() {
        pos = intent.getIntExtra("pos", 0)
        focusUserId = intent.getIntExtra("focusUserId", 0)
        loadViewPager()
        loadData()
        initListener()
    }

    /**
     * Fetches the user record to learn its _enterprise_id, then asks classify for that
     * enterprise's homepage sections and builds one tab per supported section. The classify
     * request starts only after the first response has status 200 and non-null data.
     */
    private fun loadViewPager() {
        WebRetrofitService
            .getInstance()
            .getUserInfo("", focusUserId.toString(), "1001", object : BaseCallBack<UserInfoRsp>() {
                override fun onResponse(call: Call<UserInfoRsp>, response: Response<UserInfoRsp>) {
                    super.onResponse(call, response)
                    if (response.body()?.statusCode == 200 && response.body()?.data != null) {
                        val data = response.body()!!.data
                        if (data != null) {
                            WebRetrofitService.getInstance()
                                .classify("", "homepage", data._enterprise_id, object : BaseCallBack<ClassifyRsp>() {
                                    override fun onResponse(call: Call<ClassifyRsp>, response: Response<ClassifyRsp>) {
                                        super.onResponse(call, response)
                                        if (response.body()?.statusCode == 200) {
                                            val list = response.body()?.data?.defaultList
                                            // An empty or missing list leaves the pager without an
                                            // adapter, so no tabs appear.
                                            if (!list.isNullOrEmpty()) {
                                                list.forEach {
                                                    // caterender_type picks the fragment. Type 5 gives
                                                    // news, 6, 8 and 9 give video, 12 gives the HTML
                                                    // fragment and 11 gives UserCenterActFragment. Any
                                                    // other type is skipped and adds no title either,
                                                    // which keeps the two lists aligned.
                                                    when (it.caterender_type) {
                                                        5 -> {
                                                            titles.add(it.block_name)
                                                            fragments.add(
                                                                UserCenterNewsFragment.newInstance(
                                                                    it.id,
                                                                    data._enterprise_id
                                                                )
                                                            )
                                                        }
                                                        6, 8, 9 -> {
                                                            titles.add(it.block_name)
                                                            fragments.add(
                                                                UserCenterVideoFragment.newInstance(
                                                                    it.id,
                                                                    data._enterprise_id
                                                                )
                                                            )
                                                        }
                                                        12 -> {
                                                            titles.add(it.block_name)
                                                            fragments.add(
                                                                UserCenterHtmlFragment.newInstance(
                                                                    it.id,
                                                                    data._enterprise_id
                                                                )
                                                            )
                                                        }
                                                        11 -> {
                                                            titles.add(it.block_name)
                                                            fragments.add(
                                                                UserCenterActFragment.newInstance(
                                                                    it.id,
                                                                    data._enterprise_id
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                // The offscreen limit equals the page count, so
                                                // every tab's fragment is kept once created. With
                                                // four sections the limit is 4.
                                                viewPager.offscreenPageLimit = fragments.size
                                                viewPager?.adapter =
                                                    UserTabAdapter(supportFragmentManager, titles, fragments)
                                                tab.setViewPager(viewPager)
                                            }
                                        }
                                    }
                                })
                        }
                    } else {
                        // Reached on a non-200 status or missing data. A non-200 answer from the
                        // inner classify call shows no toast in this method.
                        MUtils.showToast("网络连接失败，请稍后重试～")
                    }
                }

                override fun onFailure(call: Call<UserInfoRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
    }

    /**
     * Fills the header from homePageInfo and seeds fans, likes, isFollow and isZan, which the
     * click handlers later change locally.
     */
    private fun loadData() {
        WebRetrofitService
            .getInstance()
            .homePageInfo("",focusUserId.toString(), "1001", object : BaseCallBack<HomePageRsp>() {
                override fun onResponse(call: Call<HomePageRsp>, response: Response<HomePageRsp>) {
                    super.onResponse(call, response)
                    if (response.body()?.statusCode == 200) {
                        tvName.text = response.body()?.data?.nick_name
                        GlideUtils().getInstance()
                            ?.loadImage(this@CorpIdActivity, response.body()?.data?.avatar, ivUserHeader, R.mipmap.ic_default_avatar)
                        // Each count is formatted by MUtils.resetNumber before its label is
                        // appended.
                        tvFollow.text = response.body()?.data?.attention?.let { MUtils.resetNumber(it) } + "关注"
                        fans = response.body()?.data?.fans
                        likes = response.body()?.data?.likes
                        tvFans.text = response.body()?.data?.fans?.let { MUtils.resetNumber(it) } + "粉丝"
                        tvZan.text = response.body()?.data?.likes?.let { MUtils.resetNumber(it) } + "赞"
                        // When profiles is null, tvBrief keeps whatever text the layout gave it.
                        if (null != response.body()?.data?.profiles) {
                            tvBrief.text = response.body()?.data?.profiles.toString()
                        }
                        isFollow = response.body()?.data?.get_status()
                        isZan = response.body()?.data?.get_islike()
                        // For example, get_islike returning 1 shows the _n icon with 点赞, while 0
                        // or null shows the _s icon with 已点赞.
                        if (isZan == null || isZan != 1) {
                            ivUserZan.setImageResource(R.mipmap.ic_user_center_zan_s)
                            tvUserZan.text = "已点赞"
                        } else {
                            ivUserZan.setImageResource(R.mipmap.ic_user_center_zan_n)
                            tvUserZan.text = "点赞"
                        }
                        if (isFollow == null || isFollow != 0) {
                            ivUserFollow.setImageResource(R.mipmap.ic_user_center_follow_n)
                            llUserFollow.setBackgroundResource(R.mipmap.bg_user_center_follow_n)
                            tvUserFollow.text = "关注"
                        } else {
                            tvUserFollow.text = "已关注"
                            ivUserFollow.setImageResource(R.mipmap.ic_user_center_follow_s)
                            llUserFollow.setBackgroundResource(R.mipmap.bg_user_center_follow_s)
                        }
                    } else {
                        // On a non-200 status the server's msg is shown and the fields keep their
                        // earlier values.
                        MUtils.showToast(response.body()?.msg)
                    }
                }

                override fun onFailure(call: Call<HomePageRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
    }

    private fun initListener() {
        // Logged-out users are sent to LoginPhoneActivity and nothing else changes. For a
        // logged-in user the button and the fan count flip before the server answers, and the new
        // isFollow value is what changeState sends. Starting from isFollow 1 and fans 10, a click
        // gives isFollow 0, fans 11 and a request with state 0.
        llUserFollow.setOnClickListener {
            if (AcKeeper.isLogin()) {
                isChange = 1
                if (isFollow == null || isFollow != 0) {
                    isFollow = 0
                    ivUserFollow.setImageResource(R.mipmap.ic_user_center_follow_s)
                    tvUserFollow.text = "已关注"
                    llUserFollow.setBackgroundResource(R.mipmap.bg_user_center_follow_s)
                    // If the server gave no fan count, fans stays null, since plus is only reached
                    // through the safe call.
                    fans = fans?.plus(1)
                } else {
                    isFollow = 1
                    ivUserFollow.setImageResource(R.mipmap.ic_user_center_follow_n)
                    tvUserFollow.text = "关注"
                    llUserFollow.setBackgroundResource(R.mipmap.bg_user_center_follow_n)
                    fans = fans?.minus(1)
                }
                tvFans.text = fans?.let { MUtils.resetNumber(it) } + "粉丝"
                // isFollow was just set to 0 or 1, so this check passes on every click that
                // reaches it.
                if (isFollow != null) {
                    isFollow?.let { it1 -> changeState(0, it1) }
                }
            } else {
                startActivity(Intent(this@CorpIdActivity, LoginPhoneActivity::class.java))
            }
        }

        // Works like the follow handler with the like flag. isZan 1 becomes 0 and likes goes up by
        // one. Any other value, including null, becomes 1 and likes goes down by one. Here
        // isChange is left as it was.
        llUserZan.setOnClickListener {
            if (AcKeeper.isLogin()) {
                if (isZan == 1) {
                    isZan = 0
                    ivUserZan.setImageResource(R.mipmap.ic_user_center_zan_s)
                    tvUserZan.text = "已点赞"
                    likes = likes?.plus(1)
                } else {
                    isZan = 1
                    ivUserZan.setImageResource(R.mipmap.ic_user_center_zan_n)
                    tvUserZan.text = "点赞"
                    likes = likes?.minus(1)
                }
                tvZan.text = likes?.let { MUtils.resetNumber(it) } + "赞"
                if (isZan != null) {
                    isZan?.let { it1 -> changeState(1, it1) }
                }
            } else {
                startActivity(Intent(this@CorpIdActivity, LoginPhoneActivity::class.java))
            }
        }

        icBack.setOnClickListener { finish() }
    }

    /**
     * Type 0 sends state as the follow argument of attention with the like argument null. Any
     * other type sends it as the like argument with the follow argument null.
     */
    private fun changeState(type: Int, state: Int) {
        if (type == 0) {
            WebRetrofitService.getInstance()
                .attention("", focusUserId.toString(), state.toString(), null, "1001", object : BaseCallBack<BaseResponse>() {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        super.onResponse(call, response)
                        // Only a missing body or a non-200 status shows the server msg. The header
                        // state already set by the click handler is not reverted.
                        if (null == response.body() || response.body()!!.statusCode != 200) {
                            MUtils.showToast(response.body()?.msg)
                        }
                    }
                })
        } else {
            WebRetrofitService.getInstance()
                .attention("", focusUserId.toString(), null, state.toString(), "1001", object : BaseCallBack<BaseResponse>() {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        super.onResponse(call, response)
                        if (null == response.body() || response.body()!!.statusCode != 200) {
                            MUtils.showToast(response.body()?.msg)
                        }
                    }
                })
        }
    }

    /**
     * Because this runs in onStop, the event is posted every time the page leaves the screen, not
     * only when it finishes, so one visit can post it more than once. Its fourth argument is the
     * current isFollow.
     */
    override fun onStop() {
        super.onStop()
        if (isFollow != null) {
            isFollow?.let { MessageEvent(isChange, 10004, pos, it) }
                ?.let { EventBus.getDefault().post(it) }
        }
    }

    /**
     * Back is first offered to Jzvd.backPress, and when that returns true the press counts as
     * handled. Otherwise the activity finishes and reports the key as handled. Other keys get the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                return true
            }
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
