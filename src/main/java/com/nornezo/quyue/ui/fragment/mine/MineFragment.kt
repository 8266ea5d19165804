/*
 * Shows the user's profile tab: avatar and nickname taken from AcKeeper, a short preview of the
 * user's own questions, and a grid of at most eight product app icons. initView attaches the two
 * RecyclerViews and the navigation click handlers, then loadData sends two requests. Their
 * callbacks fill the backing lists `mineWenWenList` and `list` and push them into the adapters.
 * onResume and setUserVisibleHint redraw the header and, when logged in, refresh the stored
 * profile and the question preview. The click handlers read the same backing lists by adapter
 * position, so each list has to stay in step with what its adapter shows.
 */
package com.nornezo.quyue.ui.fragment.mine

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.network.rsp.UserInfoRsp
import com.nornezo.quyue.ui.activity.CollectActivity
import com.nornezo.quyue.ui.activity.CorpIdActivity
import com.nornezo.quyue.ui.activity.FixUserInfoActivity
import com.nornezo.quyue.ui.activity.InfoAuthActivity
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.MineFollowActivity
import com.nornezo.quyue.ui.activity.MineWenWenActivity
import com.nornezo.quyue.ui.activity.ProductAppActivity
import com.nornezo.quyue.ui.activity.UserRuleActivity
import com.nornezo.quyue.ui.activity.WenWenDetailActivity
import com.nornezo.quyue.ui.activity.ZanActivity
import com.nornezo.quyue.ui.adapter.MineWenWenAdapter
import com.nornezo.quyue.ui.adapter.mine.AppIconAdapter
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_mine.*
import retrofit2.Call
import retrofit2.Response

class MineFragment : BaseFragment() {
    /**
     * Adapter for the icon grid, fed the contentList of the first group in `list`, cut to its
     * first eight entries.
     */
    private lateinit var mAdapter: AppIconAdapter
    private lateinit var mineWenWenAdapter: MineWenWenAdapter
    /**
     * Product groups from getApkProductData. After the filtering in loadData, index 0 is the group
     * whose contentList backs the icon grid, and the icon click handler indexes that same
     * contentList.
     */
    private var list: MutableList<ApkProductRsp.Data> = ArrayList()
    /**
     * Starts as an empty ArrayList, which is why the `!!` uses here hold. The getMyQuestion
     * callbacks clear and refill it in place and do not replace it, so adapter positions and this
     * list keep pointing at the same entries.
     */
    var mineWenWenList: MutableList<NewsClassifyRsp.ClassifyList>? = ArrayList()

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun initView() {
        mAdapter = AppIconAdapter()
        mineWenWenAdapter = MineWenWenAdapter()
        wenwenRv.layoutManager = LinearLayoutManager(context)
        wenwenRv.adapter = mineWenWenAdapter

        // Four columns, so the icon grid fills at most two rows once loadData has trimmed the
        // icons to eight.
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            val context = context
            if (context != null) {
                // Position i indexes list[0].contentList, which is the list, or its first eight
                // entries, given to mAdapter. Type 1 opens the app market for the entry's
                // packageName. Type 2 opens the company page, passing enterpriseId under
                // "focusUserId". Any other type does nothing.
                if (list[0]?.contentList!![i].type == 1) {
                    MUtils.goToMarket(context, list[0]?.contentList!![i].packageName)
                } else if (list[0]?.contentList!![i].type == 2) {
                    val intent = Intent(context, CorpIdActivity::class.java)
                    intent.putExtra("focusUserId", list[0]?.contentList!![i].enterpriseId)
                    context.startActivity(intent)
                }
            }
        }

        // "pos" is the adapter position, "id" is the question id (the `!!` throws if it is null),
        // and "enterpriseId" carries the question's channelId.
        mineWenWenAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            val intent = Intent(activity, WenWenDetailActivity::class.java)
            intent.putExtra("pos", i)
            intent.putExtra("id", mineWenWenList?.get(i)?.id!!)
            intent.putExtra("enterpriseId", mineWenWenList?.get(i)?.channelId)
            startActivity(intent)
        }

        // BaseQuickAdapter only sends child clicks for view ids registered here, so without this
        // line the listener below never fires for llShare.
        mineWenWenAdapter.addChildClickViewIds(R.id.llShare)
        mineWenWenAdapter.setOnItemChildClickListener{_, view, position ->
            if (mineWenWenList!!.size > 0){
            // The dialog is built only while a context is attached. It is seeded with the tapped
            // question's current favourite flag and id, plus the fixed strings passed exactly as
            // shown.
            val newsShareDialog = context?.let {
                NewsShareDialog(it, position,
                    mineWenWenList!![position]._isfavorite, mineWenWenList!![position].id!!,
                    "question", "question", "1001")
            }
            // When logged in, the local _isfavorite flag is set first and then the isFavorites
            // request is sent. A toast is the only reaction to a missing body or a non-200 status.
            // When logged out, the login screen opens and nothing else changes.
            newsShareDialog?.setOnCollectListener {
                    pos, favorite ->
                if (AcKeeper.isLogin()) {
                    mineWenWenList!![position]._isfavorite = favorite
                    WebRetrofitService.getInstance().isFavorites(
                        "", AcKeeper.getUserId(), mineWenWenList!![position].id.toString(),
                        favorite.toString(), null, "question",
                        mineWenWenList!![position].topics, "1001",
                        object : BaseCallBack<BaseResponse?>() {
                            override fun onResponse(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                                super.onResponse(call, response)
                                val body = response.body()
                                if (body == null || body.statusCode != 200) {
                                    MUtils.showToast("网络连接失败，请稍后重试～")
                                }
                            }
                        })
                } else {
                    val intent = Intent(activity, LoginPhoneActivity::class.java)
                    startActivity(intent)
                }
            }

            // isDestroyOnDismiss(true) makes XPopup destroy the popup when it closes, which
            // matches building a new dialog on each tap.
            XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .isDestroyOnDismiss(true)
                .asCustom(newsShareDialog)
                .show()
        }}

        // Runs after both adapters are attached, so the request callbacks can call setList on
        // them.
        loadData()

        tvWenWenAll.setOnClickListener {
            val intent = Intent(activity, MineWenWenActivity::class.java)
            // The current user id is passed so the full list shows this user's questions. The
            // collect, follow and like pages below receive it the same way.
            intent.putExtra("userId", AcKeeper.getUserId())
            startActivity(intent)
        }

        tvCoAll.setOnClickListener {
            val intent = Intent(activity, ProductAppActivity::class.java)
            startActivity(intent)
        }


        //用户个人设置
        ivSetting.setOnClickListener {
            startActivity(Intent(activity, FixUserInfoActivity::class.java))
        }

        //我的收藏
        cmlCollect.setOnClickListener {
            val intent = Intent(activity, CollectActivity::class.java)
            intent.putExtra("userId", AcKeeper.getUserId())
            startActivity(intent)
        }

        //我的关注
        cmlFollow.setOnClickListener {
            val intent = Intent(activity, MineFollowActivity::class.java)
            intent.putExtra("userId", AcKeeper.getUserId())
            startActivity(intent)
        }

        //我的点赞
        cmlZan.setOnClickListener {
            val intent = Intent(activity, ZanActivity::class.java)
            intent.putExtra("userId", AcKeeper.getUserId())
            startActivity(intent)
        }

        //隐私政策
        cmlPrivacy.setOnClickListener {
            // One activity serves both the privacy policy and the user agreement, and it picks
            // which one from the "name" string.
            val intent = Intent(context, UserRuleActivity::class.java)
            intent.putExtra("name", "隐私政策")
            startActivity(intent)
        }

        //用户协议
        cmlLicense.setOnClickListener {
            val intent = Intent(context, UserRuleActivity::class.java)
            intent.putExtra("name", "用户协议")
            startActivity(intent)
        }

        tvUserCenter.setOnClickListener {
            // If the stored type converts to 0, for example "0", the authentication page opens.
            // Any other value, or a null type (null?.toInt() is null, which is not 0), opens the
            // company page for the current user.
            if (AcKeeper.getType()?.toInt() == 0) {
                startActivity(Intent(context, InfoAuthActivity::class.java))
            } else {
                val intent = Intent(context, CorpIdActivity::class.java)
                // "focusUserId" is only added when getUserId() returns non-null, after converting
                // that id to Int.
                if (list != null) AcKeeper.getUserId()?.let { intent.putExtra("focusUserId", it.toInt()) }
                startActivity(intent)
            }
        }
    }

    private fun loadData() {
        // The fixed arguments 1 and 5 are the same in all three getMyQuestion calls in this class.
        WebRetrofitService.getInstance().getMyQuestion(
            "", AcKeeper.getUserId(), 1, 5, object : BaseCallBack<NewsClassifyRsp?>() {
                override fun onResponse(call: Call<NewsClassifyRsp?>, response: Response<NewsClassifyRsp?>) {
                    super.onResponse(call, response)
                    val newsClassifyRsp = response.body()
                    if (newsClassifyRsp != null) {
                        if (newsClassifyRsp.statusCode == 200) {
                            // On a 200 the preview is cleared even when data is null, which leaves
                            // it empty. A null body or another status leaves the previous entries
                            // on screen.
                            mineWenWenList!!.clear()
                            val data = newsClassifyRsp.data
                            if (data != null) {
                                mineWenWenList!!.addAll(data.list)
                            }
                            mineWenWenAdapter.setList(mineWenWenList)
                        }
                    }
                }
            })
        // This callback appends to `list` and never clears it.
        WebRetrofitService.getInstance().getApkProductData(
            "", "products", "1001", object : BaseCallBack<ApkProductRsp?>() {
                override fun onResponse(call: Call<ApkProductRsp?>, response: Response<ApkProductRsp?>) {
                    super.onResponse(call, response)
                    val apkProductRsp = response.body()
                    if (apkProductRsp != null) {
                        if (apkProductRsp.statusCode == 200) {
                            if (apkProductRsp.data != null) {
                                if (apkProductRsp.data.size > 0) {
                                    // Trace of the loop below: isTop values [7, 3, 5] remove index
                                    // 1, giving [7, 5]. [3, 7] gives [7]. [3, 5, 7] gives [5, 7],
                                    // so list[0] is then the group with isTop 5. If every group is
                                    // 7, nothing is removed. The break limits it to one removal,
                                    // so the fixed bound j is never passed over shifted indices.
                                    list.addAll(apkProductRsp.data)
                                    // drop the first entry that is not the top group (isTop 7)
                                    var i = 0
                                    val j = list.size
                                    while (i < j) {
                                        if (list[i].isTop != 7) {
                                            list.removeAt(i)
                                            break
                                        }
                                        i++
                                    }
                                    // For example, a single group whose isTop is not 7 is removed
                                    // above, which leaves nothing to show.
                                    if (list.isEmpty()) return
                                    // show at most 8 app icons
                                    if (list[0].contentList!!.size <= 8) {
                                        mAdapter.setList(list[0]?.contentList)
                                    } else {
                                        mAdapter.setList(list[0]?.contentList!!.subList(0, 8))
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * The header is redrawn from AcKeeper before any response arrives. The getUserInfo callback
     * only writes into AcKeeper and updates no views, so new values appear on the next onResume or
     * visibility change.
     */
    override fun onResume() {
        super.onResume()
        context?.let {
            GlideUtils().getInstance()?.loadImage(it, AcKeeper.getAvatar(), requireView().findViewById(R.id.ivUserHead), R.mipmap.ic_default_avatar)
        }
        tvUserName.text = AcKeeper.getNickName()
        if (AcKeeper.isLogin()) {
            WebRetrofitService.getInstance().getUserInfo(
                "", AcKeeper.getUserId(), "1001",
                object : BaseCallBack<UserInfoRsp?>(){
                    override fun onResponse(call: Call<UserInfoRsp?>,
                                            response: Response<UserInfoRsp?>) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if (body != null){
                            if (body.statusCode == 200){
                                val data = body.data
                                if (data != null) {
                                    // Arguments follow setUserInfo's order: id as a string,
                                    // nickname, avatar, sex, address, birthday, enterprise id,
                                    // type. The type saved here is what the tvUserCenter handler
                                    // checks.
                                    AcKeeper.setUserInfo(data.id.toString(), data._nick_name, data._avatar,
                                        data._sex, data._address, data._birthday, data._enterprise_id, data.type)
                                }
                            }
                        }
                    }
                })
            // Reloads the question preview with the same response handling as loadData, so
            // returning to the tab reflects questions posted elsewhere.
            WebRetrofitService.getInstance().getMyQuestion(
                "", AcKeeper.getUserId(), 1, 5, object : BaseCallBack<NewsClassifyRsp?>() {
                    override fun onResponse(call: Call<NewsClassifyRsp?>, response: Response<NewsClassifyRsp?>) {
                        super.onResponse(call, response)
                        val newsClassifyRsp = response.body()
                        if (newsClassifyRsp != null) {
                            if (newsClassifyRsp.statusCode == 200) {
                                mineWenWenList!!.clear()
                                val data = newsClassifyRsp.data
                                if (data != null) {
                                    mineWenWenList!!.addAll(data.list)
                                }
                                mineWenWenAdapter.setList(mineWenWenList)
                            }
                        }
                    }
                })
        }
    }

    /**
     * A host that switches pages with user-visible hints calls this. It repeats the onResume
     * refresh whenever the tab becomes visible, which covers tab switches that do not trigger
     * onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            context?.let {
                GlideUtils().getInstance()?.loadImage(it, AcKeeper.getAvatar(), requireView().findViewById(R.id.ivUserHead), R.mipmap.ic_default_avatar)
            }
            tvUserName.text = AcKeeper.getNickName()
            if (AcKeeper.isLogin()) {
                WebRetrofitService.getInstance().getUserInfo(
                    "", AcKeeper.getUserId(), "1001",
                    object : BaseCallBack<UserInfoRsp?>(){
                        override fun onResponse(call: Call<UserInfoRsp?>,
                                                response: Response<UserInfoRsp?>) {
                            super.onResponse(call, response)
                            val body = response.body()
                            if (body != null){
                                if (body.statusCode == 200){
                                    val data = body.data
                                    if (data != null) {
                                        AcKeeper.setUserInfo(
                                            data.id.toString(), data._nick_name, data._avatar,
                                            data._sex, data._address, data._birthday,
                                            data._enterprise_id, data.type
                                        )
                                    }
                                }
                            }
                        }
                    })

                WebRetrofitService.getInstance().getMyQuestion(
                    "", AcKeeper.getUserId(), 1, 5, object : BaseCallBack<NewsClassifyRsp?>() {
                        override fun onResponse(call: Call<NewsClassifyRsp?>, response: Response<NewsClassifyRsp?>) {
                            super.onResponse(call, response)
                            val newsClassifyRsp = response.body()
                            if (newsClassifyRsp != null) {
                                if (newsClassifyRsp.statusCode == 200) {
                                    mineWenWenList!!.clear()
                                    val data = newsClassifyRsp.data
                                    if (data != null) {
                                        mineWenWenList!!.addAll(data.list)
                                    }
                                    mineWenWenAdapter.setList(mineWenWenList)
                                }
                            }
                        }
                    })
            }

            // Runs on every switch to visible, logged in or not. It stops and releases any JiaoZi
            // video player, so a video started on another tab does not keep playing here.
            Jzvd.releaseAllVideos();
        }
    }

    companion object {
        /**
         * Holds the class's simple name.
         */
        val TAG: String = MineFragment::class.java.simpleName
    }
}
