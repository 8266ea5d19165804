/*
 * Shows an activity's detail page and keeps its like and favourite flags in one NewsInfoRsp.Data
 * held by the activity. loadData fills it, zan and the share dialog flip its flags and send them
 * through sendFavorites, and onDestroy reports the final favourite over EventBus. Until loadData
 * succeeds, data is null: liking does nothing, the share sheet starts with 1 (not favourite), and
 * no event is posted. The WebView is taken from the layout in initView and released only in
 * onDestroy.
 */
package com.nornezo.quyue.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.NewsInfoRsp
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TimeUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * An activity's detail, modelled on NewsWebDetailActivity: extras pos, id, tips and optionally
 * enterpriseId (default "1001"). getArticleInfo(id, "activity") gives title, date, reads, the HTML
 * body and the like and favourite states; the like icon (login needed) toggles and is sent with
 * isFavorites; "分享" opens the share sheet, whose favourite is sent the same way. On closing it
 * posts MessageEvent(isChange, 10003, pos, isfavorite) for the activity lists (isChange 1 once the
 * favourite was changed here).
 */
class ActDetailActivity : BaseActivity() {
    /**
     * Stays 0 unless the share sheet changed the favourite; a like toggle alone leaves it at 0.
     */
    private var isChange = 0
    private var pos = 0
    /**
     * The article id from the intent, which is 0 when the extra is missing.
     */
    private var id = 0
    private var tips: String? = null
    private var enterpriseId: String? = null
    private var data: NewsInfoRsp.Data? = null
    private lateinit var webView: WebView

    override fun getLayoutId(): Int {
        return R.layout.activity_act_detail
    }

    override fun setToolbar() {
        setBarLeftTitle("活动详情")
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        pos = intent.getIntExtra("pos", 0)
        id = intent.getIntExtra("id", 0)
        tips = intent.getStringExtra("tips")
        enterpriseId = intent.getStringExtra("enterpriseId") ?: "1001"

        webView = findViewById(R.id.webView)
        // Lets the HTML body run scripts and use DOM storage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.textZoom = 100
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()

        findViewById<ImageView>(R.id.ivZan).setOnClickListener { zan() }
        findViewById<TextView>(R.id.tvMore).setOnClickListener { showShare() }
        loadData()
    }

    private fun loadData() {
        WebRetrofitService.getInstance().getArticleInfo("", id, "activity", enterpriseId,
            object : BaseCallBack<NewsInfoRsp>() {
                override fun onResponse(call: Call<NewsInfoRsp>, response: Response<NewsInfoRsp>) {
                    // Calling super first drops the call from the request map, even when the body
                    // turns out to be unusable.
                    super.onResponse(call, response)
                    val info = response.body()?.data
                    // A non-200 status, a missing body and missing data all lead to the toast. In
                    // those cases the page stays empty and data stays null.
                    if (response.body()?.statusCode == 200 && info != null) {
                        data = info
                        findViewById<TextView>(R.id.tvNewsTitle).text = info.title
                        findViewById<TextView>(R.id.tvTips).text = tips
                        findViewById<TextView>(R.id.tvDate).text = TimeUtils.formatFriendly(info.pubdate)
                        findViewById<TextView>(R.id.tvPersonNumber).text = "${info.lookinUsers}阅"
                        showZan()
                        // With a null base URL and a null history URL, the body is loaded as
                        // standalone text.
                        webView.loadDataWithBaseURL(null, NewsWebDetailActivity.getHtmlData(info.description ?: ""),
                            "text/html", "UTF-8", null)
                    } else {
                        MUtils.showToast("网络连接失败，请稍后重试～")
                    }
                }

                override fun onFailure(call: Call<NewsInfoRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
    }

    /** 0 is the liked state, as everywhere in the app. */
    private fun showZan() {
        findViewById<ImageView>(R.id.ivZan).setImageResource(
            if (data?.get_islike() == 0) R.mipmap.ic_news_detail_zan_s else R.mipmap.ic_news_detail_zan_n
        )
    }

    private fun zan() {
        // There is nothing to toggle until the detail has loaded.
        val info = data ?: return
        // When the user is not logged in, this opens phone login and leaves the like unchanged.
        if (!AcKeeper.isLogin()) {
            startActivity(Intent(this, LoginPhoneActivity::class.java))
            return
        }
        // For example, a get_islike of 1 (or a missing value) becomes 0, and the icon shows liked.
        // The new value, here "0", is then sent as islike.
        info.set_islike(if (info.get_islike() == 0) 1 else 0)
        showZan()
        sendFavorites(null, info.get_islike().toString())
    }

    /** Sends the favourite or the like state (the other one null) of this activity. */
    private fun sendFavorites(isfavorite: String?, islike: String?) {
        // The title is null only when the share sheet is used before the detail loads.
        WebRetrofitService.getInstance().isFavorites("", AcKeeper.getUserId(), id.toString(),
            isfavorite, islike, "activity", data?.title, enterpriseId,
            object : BaseCallBack<BaseResponse>() {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    super.onResponse(call, response)
                    // Only a non-200 answer or a missing body toasts; a success leaves the UI as
                    // it is. There is no onFailure override, so a transport failure is only logged
                    // by BaseCallBack.
                    if (response.body()?.statusCode != 200) {
                        MUtils.showToast("网络连接失败，请稍后重试～")
                    }
                }
            })
    }

    private fun showShare() {
        // Falls back to 1 (not favourite) before the detail has loaded.
        val dialog = NewsShareDialog(this, pos, data?.get_isfavorite() ?: 1, id,
            "activity", "activity", enterpriseId)
        // The listener's first argument is ignored, and favorite is the new state chosen in the
        // sheet. Setting isChange marks the favourite as changed for the event posted in
        // onDestroy.
        dialog.setOnCollectListener { _, favorite ->
            isChange = 1
            data?.set_isfavorite(favorite)
            sendFavorites(favorite.toString(), null)
        }
        XPopup.Builder(this)
            .autoOpenSoftInput(true)
            .isDestroyOnDismiss(true)
            .asCustom(dialog)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted only if the detail loaded. The favourite is the value the share sheet last set,
        // or the loaded one if it was never changed.
        data?.let {
            EventBus.getDefault().post(MessageEvent(isChange, 10003, pos, it.get_isfavorite()))
        }
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The WebView is detached from its parent first and must not be used after destroy.
        webView.destroy()
    }
}
