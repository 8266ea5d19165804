/*
 * A bottom share sheet for one content item, showing a horizontal row of four actions: WeChat
 * friends, WeChat Moments, report, and favourite. The click position picks the action. Positions 0
 * and 1 build a WeChat webpage request from ShareUrlUtils.shareUrl, 2 opens ReportActivity, and 3
 * flips the local favourite flag. On creation the dialog asks the server whether the item is
 * already a favourite and updates the fourth icon from the reply. The collect flag is shared by
 * the toggle, the server callback and the icon choice, with 0 meaning favourited.
 */
package com.nornezo.quyue.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.bean.ShareBean
import com.nornezo.quyue.network.rsp.QueryIsFavoritesRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.ReportActivity
import com.nornezo.quyue.ui.adapter.ShareAdapter
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.BitmapUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.ShareUrlUtils
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.lxj.xpopup.core.BottomPopupView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * pos is passed back only to OnCollectListener. reportType goes to the report screen, while
 * contentType is used for the favourite query.
 */
class NewsShareDialog(
mContext: Context,
private var pos: Int,
private var collect: Int,
private var contentId: Int,
private var reportType: String,
private var contentType: String,
private var enterpriseId: String?
) :
    BottomPopupView(mContext) {
    private var mWXApi: IWXAPI? = null
    private lateinit var mAdapter: ShareAdapter
    private lateinit var list: MutableList<ShareBean>
    /**
     * Notified with pos and the new flag on each logged-in toggle; the dialog itself makes no
     * network call when toggling.
     */
    private var onCollectListener: OnCollectListener? = null

    fun setOnCollectListener(listener: OnCollectListener) {
        this.onCollectListener = listener
    }

    override fun onCreate() {
        super.onCreate()

        // The order here is a contract. The click positions and the hard-coded list[3] in
        // queryIsFavorite both assume the favourite item is fourth.
        list = mutableListOf(
            ShareBean(R.mipmap.ic_share_wechat, "微信好友"),
            ShareBean(R.mipmap.ic_share_moments, "微信朋友圈"),
            ShareBean(R.mipmap.ic_share_report, "举报")
        )
        list.add(ShareBean(R.mipmap.ic_share_collect_n, "收藏"))
        mAdapter = ShareAdapter()
        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter.setList(list)
        // The query runs after list and mAdapter are set, because its callback writes list[3] and
        // notifies the adapter.
        queryIsFavorite()
        mAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // The position is passed straight through as the WeChat request scene, so 0 and 1
                // choose the two WeChat targets.
                0 -> sendShare(0)
                1 -> sendShare(1)
                2 -> {
                    val intent = Intent(this@NewsShareDialog.context, ReportActivity::class.java)
                    intent.putExtra("contentId", contentId)
                    intent.putExtra("contentType", reportType)
                    intent.putExtra("enterpriseId", enterpriseId)
                    context.startActivity(intent)
                }
                3 -> {
                    if (AcKeeper.isLogin()) {
                        // Example: collect 1 becomes 0, which shows the success toast and the
                        // ic_share_collect_s icon; tapping again gives 1 and ic_share_collect_n,
                        // with no toast.
                        collect = if (collect == 0) 1 else 0
                        if (collect == 0) {
                            MUtils.showToast("收藏成功～")
                        }
                        onCollectListener?.onCollect(pos, collect)
                        list[position].icon =
                            if (collect == 0) R.mipmap.ic_share_collect_s else R.mipmap.ic_share_collect_n
                        mAdapter.notifyItemChanged(position)
                    } else {
                        context.startActivity(
                            Intent(
                                context,
                                LoginPhoneActivity::class.java
                            )
                        )
                    }
                }
            }
            return@setOnItemClickListener
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The first icon is always ic_share_collect_n whatever collect was passed in. Only a 200 reply
     * with a non-empty data list overrides both the flag and the icon.
     */
    private fun queryIsFavorite() {
        WebRetrofitService.getInstance().queryisFavorites(
            "",
            contentId.toString(),
            contentType,
            enterpriseId,
            object : BaseCallBack<QueryIsFavoritesRsp>() {
                override fun onResponse(
                    call: Call<QueryIsFavoritesRsp>,
                    response: Response<QueryIsFavoritesRsp>
                ) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    if (rsp != null && rsp.statusCode == 200 && rsp.data != null && rsp.data.isNotEmpty()) {
                        // Only the first entry is read, and it keeps the same 0-means-favourited
                        // convention as the toggle.
                        collect = rsp.data[0].get_isfavorite()
                        list[3].icon =
                            if (collect == 0) R.mipmap.ic_share_collect_s else R.mipmap.ic_share_collect_n
                        mAdapter.notifyItemChanged(3)
                    }
                }
            })
    }


    private fun sendShare(scene: Int) {
        // Without WeChat installed, a toast is shown and the dialog stays open.
        if (MApplication.getWXApi()?.isWXAppInstalled == false) {
            MUtils.showToast("您还未安装微信客户端！")
            return
        }
        // A null or empty share URL shows a retry toast, posts MessageEvent(1, 10005, 0, 0) on the
        // default EventBus and returns without dismissing.
        if (ShareUrlUtils.shareUrl == null || ShareUrlUtils.shareUrl == "") {
            MUtils.showToast("分享失败，请稍后重试～")
            EventBus.getDefault().post(
                MessageEvent(
                    1, 10005, 0, 0
                )
            )
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = ShareUrlUtils.shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = "趣悦未来"
        msg.description = ""
        // The app launcher icon is used as the thumbnail and converted to bytes for thumbData.
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true)
        val req = SendMessageToWX.Req()
        req.transaction = BitmapUtils.buildTransaction("webpage")
        req.message = msg
        req.scene = scene
        MApplication.getWXApi()?.sendReq(req)
        // The dialog closes only after the request has been handed to the WeChat API.
        dismiss()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_news_share


}
