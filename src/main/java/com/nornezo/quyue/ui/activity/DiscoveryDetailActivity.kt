/*
 * Loads and shows one discovery article. initView configures the WebView and calls getArticleInfo
 * with the kind "find" and the fixed enterprise id "1001". The callback then fills the header
 * texts and loads the HTML body. No state is kept besides the WebView, so nothing is posted back
 * when the screen closes.
 */
package com.nornezo.quyue.ui.activity

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import base.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.NewsInfoRsp
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TimeUtils
import retrofit2.Call
import retrofit2.Response

/**
 * A discovery item's detail, started with the extra id only: getArticleInfo(id, "find") gives its
 * title, author, date, reads and HTML body, shown as the article detail shows them.
 */
class DiscoveryDetailActivity : BaseActivity() {
    private lateinit var webView: WebView

    override fun getLayoutId(): Int {
        return R.layout.activity_discovery_detail
    }

    override fun setToolbar() {
        setBarLeftTitle("发现详情")
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // Falls back to 0 when the extra is missing, and the request is still sent with id 0.
        val id = intent.getIntExtra("id", 0)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.textZoom = 100
        webView.webViewClient = WebViewClient()

        // Unlike the activity detail, the enterprise id here is fixed, and the tips line shows the
        // author.
        WebRetrofitService.getInstance().getArticleInfo("", id, "find", "1001",
            object : BaseCallBack<NewsInfoRsp>() {
                override fun onResponse(call: Call<NewsInfoRsp>, response: Response<NewsInfoRsp>) {
                    // Calling super first removes the call from WebRetrofitService's request map,
                    // whatever the result.
                    super.onResponse(call, response)
                    val info = response.body()?.data
                    // A non-200 status, a missing body or missing data leaves the page empty and
                    // only shows the toast.
                    if (response.body()?.statusCode == 200 && info != null) {
                        findViewById<TextView>(R.id.tvNewsTitle).text = info.title
                        findViewById<TextView>(R.id.tvTips).text = info.author
                        findViewById<TextView>(R.id.tvDate).text = TimeUtils.formatFriendly(info.pubdate)
                        findViewById<TextView>(R.id.tvPersonNumber).text = "${info.lookinUsers}阅"
                        // With a null base URL, the body is loaded as standalone text.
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

    override fun onDestroy() {
        super.onDestroy()
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The WebView is detached from its parent first and must not be touched after destroy.
        webView.destroy()
    }
}
