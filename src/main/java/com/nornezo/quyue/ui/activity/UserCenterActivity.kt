/*
 * Shows a user's profile page. It first fills the avatar and name from the launching intent, then
 * starts three independent requests in loadData that refresh the profile, fill a short list of the
 * user's questions and fill a grid of app or company icons. The follow state lives in isFollow,
 * where 0 means followed. The profile reply, the follow button and sticky EventBus events all read
 * and write it. The icon grid and its click handler both read only the first group left in list,
 * and question row positions index straight into mineWenWenList. EventBus delivers events only
 * between onStart and onStop.
 */
package com.nornezo.quyue.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import base.BaseActivity

import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.network.rsp.HomePageRsp
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.adapter.MineWenWenAdapter
import com.nornezo.quyue.ui.adapter.mine.AppIconAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_user_center.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class UserCenterActivity : BaseActivity() {
    /**
     * Assigned to this activity at the start of initView; the click listeners and loadData
     * callbacks read it later, so nothing may use it before initView runs.
     */
    internal lateinit var context: Context
    private lateinit var mAdapter: AppIconAdapter
    /**
     * Product groups from getApkProductData; only index 0 is ever shown or read by the icon click
     * handler.
     */
    private var list: MutableList<ApkProductRsp.Data> = ArrayList()
    private var userId: String? = null
    private var avatar: String? = null
    private var nick_name: String? = null
    /**
     * Null until the profile reply arrives. Every label choice treats null like any nonzero value,
     * so the button shows the follow label.
     */
    private var isFollow: Int? = null
    private lateinit var mineWenWenAdapter: MineWenWenAdapter
    internal var mineWenWenList: MutableList<NewsClassifyRsp.ClassifyList> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_user_center
    }

    override fun setToolbar() {

    }

    /**
     * Order matters here: the extras are read first because every request, the self-check and most
     * click intents depend on userId. The adapters are attached before loadData so its callbacks
     * have views to fill.
     */
    override fun initView() {
        context = this
        userId = intent.getStringExtra("userId")
        avatar = intent.getStringExtra("avatar")
        nick_name = intent.getStringExtra("nick_name")
        GlideUtils().getInstance()?.loadImage(context, avatar, ivUserHead,R.mipmap.ic_default_avatar)
        tvUserName.text = nick_name
        // userId.toString() turns a missing extra into the text "null", so a missing extra never
        // matches a real id and the follow button stays visible. The button is hidden only when
        // the profile belongs to the logged-in user.
        if (userId.toString() == AcKeeper.getUserId()) {
            tvFollow.visibility = View.GONE
        } else {
            tvFollow.visibility = View.VISIBLE
        }
        mAdapter = AppIconAdapter()
        mineWenWenAdapter = MineWenWenAdapter()
        wenwenRv.layoutManager = LinearLayoutManager(context)
        wenwenRv.adapter = mineWenWenAdapter
        // Four columns, so the at most eight icons that loadData shows fit in two rows.
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = mAdapter
        // Positions index into the contentList of list's first group, the same list the adapter
        // was given, so position i is the tapped icon.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            context?.let {
                if (list.get(0)?.contentList?.get(i)?.type == 1) {//1为app；2为企业
                    MUtils.goToMarket(it, list.get(0)?.contentList?.get(i)?.packageName)
                } else if (list.get(0)?.contentList?.get(i)?.type == 2) {
                    val intent = Intent(it, CorpIdActivity::class.java)
                    intent.putExtra("focusUserId", list.get(0)?.contentList?.get(i)?.enterpriseId)
                    it.startActivity(intent)

                }
            }
        }

        // The id is forced non-null with !!, so a row whose id is null throws here instead of
        // opening the detail screen.
        mineWenWenAdapter.setOnItemClickListener { adapter, view, i ->
            val intent = Intent(this@UserCenterActivity, WenWenDetailActivity::class.java)
            intent.putExtra("pos",i)
            intent.putExtra("id", mineWenWenList.get(i)?.id!!)
            intent.putExtra("enterpriseId", mineWenWenList.get(i)?.channelId)
            startActivity(intent)
        }
        mineWenWenAdapter.addChildClickViewIds(R.id.ivMore)
        // Only the ivMore view registered on the previous line reaches this listener; the size
        // check stops an empty list from being indexed.
        mineWenWenAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (mineWenWenList.size > 0) {
                val dialog = context?.let { c ->
                    NewsShareDialog(
                        c,
                        i,
                        mineWenWenList.get(i)._isfavorite,
                        mineWenWenList.get(i).id,
                        "question",
                        "question",
                        "1001"
                    )
                }
                dialog?.setOnCollectListener(object : OnCollectListener {
                    override fun onCollect(pos: Int, favorite: Int) {
                        if (AcKeeper.isLogin()) {
                            // The local favorite flag is updated before the request and is not
                            // changed again whatever the reply says.
                            mineWenWenList.get(i)!!._isfavorite = favorite
                            WebRetrofitService.getInstance().isFavorites(
                                "",
                                AcKeeper.getUserId(),
                                mineWenWenList.get(i).id.toString(),
                                favorite.toString(),
                                null,
                                "question",
                                mineWenWenList.get(i).topics,
                                "1001",
                                object : BaseCallBack<BaseResponse?>() {
                                    override fun onResponse(
                                        call: Call<BaseResponse?>,
                                        response: Response<BaseResponse?>
                                    ) {
                                        super.onResponse(call, response)
                                        val rsp = response.body()
                                        // A missing body and a non-200 status both give the same
                                        // generic network toast.
                                        if (rsp == null || rsp?.statusCode != 200) {
                                            MUtils.showToast("网络连接失败，请稍后重试～")
                                        }
                                    }
                                })

                        } else {
                            val intent = Intent(
                                this@UserCenterActivity,
                                LoginPhoneActivity::class.java
                            )
                            startActivity(intent)
                        }

                    }
                })
                // With isDestroyOnDismiss the popup is built fresh on each tap rather than reused.
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog)
                    .show()
            }

        }
        loadData()

        tvWenWenAll.setOnClickListener {
            val intent = Intent(context, MineWenWenActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }
        tvCoAll.setOnClickListener {
            val intent = Intent(context, ProductAppActivity::class.java)
            startActivity(intent)
        }
        cmlCollect.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, CollectActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }
        cmlZan.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, ZanActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }
        cmlFollow.setOnClickListener {
            val intent = Intent(this@UserCenterActivity, MineFollowActivity::class.java)
            intent.putExtra("userId", userId.toString())
            startActivity(intent)
        }
        tvFollow.setOnClickListener {
            if (AcKeeper.isLogin()) {
                // The value sent is the new state. For example, if isFollow is 0 (followed), the
                // label switches to follow, isFollow becomes 1 and attention receives "1". From
                // null or 1 it becomes 0 and the followed label shows.
                if (isFollow == 0) {
                    tvFollow.text = "+  关注"
                    isFollow = 1
                } else {
                    tvFollow.text = "√ 已关注"
                    isFollow = 0
                }
                WebRetrofitService.getInstance().attention(
                    "",
                    userId.toString(),
                    isFollow.toString(),
                    null,
                    "1001",
                    object : BaseCallBack<BaseResponse?>() {
                        override fun onResponse(
                            call: Call<BaseResponse?>,
                            response: Response<BaseResponse?>
                        ) {
                            super.onResponse(call, response)
                            val rsp = response.body()
                            // When the body is null, rsp?.msg is null too, so the toast gets a
                            // null message.
                            if (rsp == null || rsp?.statusCode != 200) {
                                MUtils.showToast(rsp?.msg)
                            }

                        }
                    })
            } else {
                val intent = Intent(this@UserCenterActivity, LoginPhoneActivity::class.java)
                startActivity(intent)
            }
        }
        icBack.setOnClickListener {
            finish()
        }
        cmlPrivacy.setOnClickListener {
            val intent = Intent(context,UserRuleActivity::class.java)
            intent.putExtra("name","隐私政策")
            startActivity(intent)
        }
        cmlLicense.setOnClickListener {
            val intent = Intent(context,UserRuleActivity::class.java)
            intent.putExtra("name","用户协议")
            startActivity(intent)
        }

    }

    /**
     * The three requests run without ordering between them; each callback updates only its own
     * views and state.
     */
    private fun loadData() {
        WebRetrofitService.getInstance().homePageInfo(
            "",
            userId.toString(),
            "1001",
            object : BaseCallBack<HomePageRsp?>() {
                override fun onResponse(
                    call: Call<HomePageRsp?>,
                    response: Response<HomePageRsp?>
                ) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    // On 200 with null data nothing changes and no toast appears; a non-200 status
                    // shows the server's message.
                    if (rsp?.statusCode == 200) {
                        if (rsp?.data != null) {
                            tvUserName.text = rsp?.data?.nick_name
                            GlideUtils().getInstance()?.loadImage(
                                context,
                                rsp?.data?.avatar,
                                ivUserHead,
                                R.mipmap.ic_default_avatar
                            )
                            // Sets the shared follow state that the follow button later flips;
                            // nonzero or null shows the follow label, 0 shows the followed label.
                            isFollow = rsp?.data?.get_status()
                            if (isFollow == null || isFollow != 0) {
                                tvFollow.text = "+  关注"
                            } else {
                                tvFollow.text = "√ 已关注"
                            }
                        }
                    } else {
                        MUtils.showToast(rsp?.msg)
                    }
                }

                override fun onFailure(call: Call<HomePageRsp?>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
        WebRetrofitService.getInstance().getMyQuestion(
            "",
            userId.toString(),
            1,
            5,
            object : BaseCallBack<NewsClassifyRsp?>() {
                override fun onResponse(
                    call: Call<NewsClassifyRsp?>,
                    response: Response<NewsClassifyRsp?>
                ) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    if (rsp?.statusCode == 200) {
                        // This appends rather than replaces. loadData is called once from
                        // initView, so the list starts empty, and the first page of five questions
                        // is shown.
                        rsp?.data?.let { mineWenWenList.addAll(it.list) }
                        mineWenWenAdapter.setList(mineWenWenList)
                    }
                }
            })
        WebRetrofitService.getInstance().getApkProductData(
            "",
            "products",
            "1001",
            object : BaseCallBack<ApkProductRsp?>() {
                override fun onResponse(
                    call: Call<ApkProductRsp?>,
                    response: Response<ApkProductRsp?>
                ) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    // list is filled only from this response, and only when data is non-empty.
                    // list.get(0) below is read only if an entry is left after the removal.
                    if (rsp?.statusCode == 200 && rsp?.data != null && rsp?.data!!.size > 0) {
                        list.addAll(rsp?.data!!)
                        // At most one entry is removed, and break is needed because removeAt
                        // shifts later indices. For example, with groups whose isTop values are
                        // [3, 7], index 0 is removed and the isTop 7 group becomes list[0].
                        for (i in 0 until list.size) {
                            if (list.get(i).isTop != 7) {
                                list.removeAt(i)
                                break
                            }
                        }//移除第一条非应用商店相关数据
                        // A single-group reply whose only group was removed leaves list empty, so
                        // this return keeps list.get(0) from throwing.
                        if (list.isEmpty()) return

                        // The grid shows at most eight icons. A group with 12 entries is cut to
                        // subList(0, 8), which covers indices 0 to 7, while 8 or fewer are shown
                        // whole.
                        if (list.get(0).contentList.size <= 8) {
                            mAdapter.setList(list.get(0)?.contentList)
                        } else
                            mAdapter.setList(list.get(0)?.contentList?.subList(0, 8))

                    }
                }
            })
    }

    /**
     * Being sticky, the most recent MessageEvent posted before registration is delivered as soon
     * as onStart registers.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        // Events are ignored until the product reply has filled list, even though only the follow
        // label changes. Only events whose index is 10004 and whose isChange() is 1 are applied.
        if (list.size > 0 && event.isChange() == 1) {
            if (event.index == 10004) {
                isFollow = event.fav
                // The incoming fav is normalised: null or any nonzero value becomes 1 with the
                // follow label, and 0 stays 0 with the followed label, matching the click toggle's
                // meaning.
                if (isFollow == null || isFollow != 0) {
                    tvFollow.text = "+  关注"
                    isFollow = 1
                } else {
                    tvFollow.text = "√ 已关注"
                    isFollow = 0
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered guard keeps a repeated onStart from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here means events posted while the activity is stopped are not handled
        // then; only sticky ones reach it on the next onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
