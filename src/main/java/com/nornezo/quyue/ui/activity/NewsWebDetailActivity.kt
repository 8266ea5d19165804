/*
 * Shows one news article as a RecyclerView whose header holds the title, category, date and a
 * WebView with the article HTML, and whose rows list further articles from getRandomArticleData.
 * initView reads the intent extras and calls getHeaderView first, because that creates webView and
 * the header text views. Only then do initWebView (which loads the article and fills `data`) and
 * initData (which loads the rows) run. The like and share buttons act on `data` and on
 * ShareUrlUtils.shareUrl. onDestroy posts `pos` and the favorite flag over EventBus and then tears
 * down the WebView.
 */
package com.nornezo.quyue.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.network.rsp.NewsInfoRsp
import com.nornezo.quyue.ui.adapter.news.NewsClassifyAdapter
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.BitmapUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.ShareUrlUtils
import com.nornezo.quyue.utils.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class NewsWebDetailActivity : BaseActivity() {
    /**
     * The default is replaced in initView by the "tips" extra, which is null when the extra is
     * absent.
     */
    private var category_name: String? = "新闻"
    /**
     * page and count go to getRandomArticleData, and nothing here changes them, so one request for
     * page 1 with 10 items is made.
     */
    private var page = 1
    private var count = 10

    private lateinit var mLayout: LinearLayout
    private lateinit var webView: WebView

    private lateinit var tvNewsTitle: TextView
    private lateinit var tvTips: TextView
    private lateinit var tvDate: TextView

    /**
     * Sent as the first MessageEvent field in onDestroy; nothing in this class assigns it, so it
     * stays 0.
     */
    private var isChange = 0
    /**
     * Position of this article in the list that opened it, echoed back in onDestroy's
     * MessageEvent.
     */
    private var pos = 0

    /**
     * Sent with every request and passed on to articles opened from the list.
     */
    private var enterpriseId: String? = null

    lateinit var mAdapter: NewsClassifyAdapter
    /**
     * Filled by initData and handed to mAdapter as the same instance.
     */
    private lateinit var list: MutableList<NewsClassifyRsp.ClassifyList>

    /**
     * Null until the article-info response arrives; the like button and onDestroy read it.
     */
    private var data: NewsInfoRsp.Data? = null

    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        pos = intent.getIntExtra("pos", 0)
        category_name = intent.getStringExtra("tips")
        val id = intent.getIntExtra("id", 0)

        enterpriseId = intent.getStringExtra("enterpriseId")
        // Falls back to "1001" when the caller supplied no enterpriseId.
        if (enterpriseId == null) {
            enterpriseId = "1001"
        }

        list = ArrayList()

        mAdapter = NewsClassifyAdapter()
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // Must run before initWebView: it creates webView, tvNewsTitle, tvTips and tvDate, and
        // touching those lateinit fields earlier would throw.
        val headView = getHeaderView()
        if (headView != null) {
            mAdapter.addHeaderView(headView)
        }

        initWebView(id)
        initData(id)

        findViewById<ImageView>(R.id.ivShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shares to the WeChat timeline; the ivWeChat button below passes 0, the SDK's
                // chat-session scene.
                sendShare(id, SendMessageToWX.Req.WXSceneTimeline)
            }
        })

        findViewById<ImageView>(R.id.ivZan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AcKeeper.isLogin()) {
                    // Toggles the like flag: 0 becomes 1, and any other value becomes 0. Nothing
                    // happens to the flag while `data` is still null.
                    data?.set_islike(if (data?.get_islike() == 0) 1 else 0)
                    // Icon choice follows the flag: a flag of 0 shows zan_s, anything else shows
                    // zan_n. The same rule is applied when the article loads.
                    if (data != null && data?.get_islike() == 0) {
                        findViewById<ImageView>(R.id.ivZan).setImageResource(R.mipmap.ic_news_detail_zan_s)
                    } else {
                        findViewById<ImageView>(R.id.ivZan).setImageResource(R.mipmap.ic_news_detail_zan_n)
                    }
                    // Reports the new flag to the server. The callback overrides nothing, so the
                    // result is not checked and the local flag is kept either way.
                    WebRetrofitService.getInstance().isFavorites(
                        "",
                        AcKeeper.getUserId(),
                        data?.id.toString(),
                        null,
                        data?.get_islike().toString(),
                        "news",
                        data?.title,
                        enterpriseId,
                        object : BaseCallBack<BaseResponse>() {}
                    )
                } else {
                    // Users who are not logged in are sent to phone login instead of liking.
                    startActivity(Intent(this@NewsWebDetailActivity, LoginPhoneActivity::class.java))
                }
            }
        })

        findViewById<ImageView>(R.id.ivWeChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendShare(id, 0)
            }
        })

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Opens another instance of this screen for the tapped row, carrying that row's
                // position, id, category and the same enterpriseId. The `!!` throws if the row's
                // id is null.
                val intent =
                    Intent(this@NewsWebDetailActivity, NewsWebDetailActivity::class.java)
                intent.putExtra("pos", position)
                intent.putExtra("id", list?.get(position)?.getId()!!)
                intent.putExtra("tips", list?.get(position)?.getCategory_name())
                intent.putExtra("enterpriseId", enterpriseId)
                startActivity(intent)
            }
        })
        // Child clicks on vMore are registered, but their handler does nothing.
        mAdapter.addChildClickViewIds(R.id.vMore)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }
        })

    }

    private fun initData(id: Int) {
        WebRetrofitService.getInstance().getRandomArticleData(
            "",
            id.toString(),
            page, count,
            enterpriseId,
            object : BaseCallBack<NewsClassifyRsp>() {
                override fun onResponse(
                    call: Call<NewsClassifyRsp>,
                    response: Response<NewsClassifyRsp>
                ) {
                    super.onResponse(call, response)
                    // Requires both a body and status code 200; otherwise the list stays empty.
                    if (response.body() != null && response.body()?.getStatusCode() == 200) {
                        val data = response.body()?.data
                        val tempList = data?.getList()
                        if (tempList != null) {
                            // Appends rather than replaces, so a second call would keep the
                            // earlier rows.
                            list.addAll(tempList)
                        }
                        mAdapter.setList(list)
                    }
                }
            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(id: Int) {
        // textZoom 100 ignores the system font scale. The wide viewport and overview mode fit the
        // page to the view width.
        webView.settings.domStorageEnabled = true
        webView.settings.textZoom = 100
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, followed links load inside this WebView instead of an external
        // browser.
        webView.webViewClient = object : WebViewClient() {}
        webView.webChromeClient = WebChromeClient()
        // mixedContentMode exists from API 21, but `> 21` leaves API 21 itself on the default
        // mode.
        if (Build.VERSION.SDK_INT > 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webView.settings.blockNetworkImage = false

        WebRetrofitService.getInstance().getArticleInfo(
            "",
            id,
            "news",
            enterpriseId,
            object : BaseCallBack<NewsInfoRsp>() {
                override fun onResponse(
                    call: Call<NewsInfoRsp>,
                    response: Response<NewsInfoRsp>
                ) {
                    super.onResponse(call, response)
                    // On status 200 with data, fills the read count (for example 120 becomes
                    // "120阅"), the like icon, title, category and date, then renders the
                    // description.
                    if (response.body()?.getStatusCode() == 200) {
                        if (response.body()?.data != null) {
                            data = response.body()?.data

                            findViewById<TextView>(R.id.tvPersonNumber).setText("${data?.lookinUsers}阅")

                            if (data != null && data?.get_islike() == 0) {
                                findViewById<ImageView>(R.id.ivZan).setImageResource(R.mipmap.ic_news_detail_zan_s)
                            } else {
                                findViewById<ImageView>(R.id.ivZan).setImageResource(R.mipmap.ic_news_detail_zan_n)
                            }

                            tvNewsTitle.text = data?.title
                            tvTips.text = category_name
                            tvDate.text = TimeUtils.formatFriendly(data?.pubdate)

                            val input = response.body()?.data?.description
                            input?.let {
                                // With a null base URL the page has no origin to resolve relative
                                // links or image paths against, so only absolute URLs in the
                                // description load.
                                webView.loadDataWithBaseURL(null, getHtmlData(it), "text/html", "UTF-8", null);
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<NewsInfoRsp>, t: Throwable) {
                    super.onFailure(call, t)

                    // Any network failure only shows a toast; the header stays empty.
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
    }

    companion object {
        /**
         * Wraps an HTML fragment in a full page. The no-referrer meta stops image hosts from
         * receiving a Referer, the viewport pins the scale at 1.0, and the style stretches every
         * image to the page width. For example, "<p>hi</p>" becomes the head string plus
         * "<p>hi</p></body></html>".
         */
        fun getHtmlData(bodyHTML: String): String {
            val head =
                "<html><head><meta name=\"referrer\" content=\"no-referrer\"/>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">" +
                        "<style>img{width: 100% !important;height: auto !important;}</style>" +
                        "</head><body>"
            val end = "</body></html>"
            return head + bodyHTML + end
        }
    }

    private fun getHeaderView(): View {
        // Inflated against the RecyclerView for layout params but not attached, since the adapter
        // adds it as a header.
        val headerView: View =
            layoutInflater.inflate(R.layout.header_news_web, findViewById<RecyclerView>(R.id.rv), false)

        mLayout = headerView.findViewById(R.id.mLayout)

        val webParentParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // Built from the application context and added in code. MATCH_PARENT width and
        // WRAP_CONTENT height let it grow to its content inside the scrolling list.
        webView = WebView(applicationContext)
        webView.layoutParams = webParentParams
        mLayout.addView(webView)

        tvNewsTitle = headerView.findViewById(R.id.tvNewsTitle)
        tvTips = headerView.findViewById(R.id.tvTips)
        tvDate = headerView.findViewById(R.id.tvDate)

        return headerView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_web_detail
    }

    override fun onDestroy() {
        super.onDestroy()

        // Posted only once the article has loaded; it carries `pos` and the article's favorite
        // flag to whoever listens.
        if (data != null) {
            EventBus.getDefault()
                .post(MessageEvent(isChange, 10002, pos, data!!.get_isfavorite()))
        }

        // The catch also absorbs the UninitializedPropertyAccessException raised if webView was
        // never created.
        try {
            val parent: ViewParent? = webView.parent
            if (parent is ViewGroup) {
                // Detaches the WebView before clearing and destroying it.
                parent.removeView(webView)
            }
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                webView.clearHistory()
                webView.destroy()
            }
        } catch (e: Exception) {
        }
    }

    private fun sendShare(id: Int, typeId: Int) {
        // A null api does not return here; the code goes on, and the final `?.sendReq` then sends
        // nothing.
        val api: IWXAPI? = MApplication.getWXApi()
        if (api != null && !api.isWXAppInstalled) {
            MUtils.showToast("您还未安装微信客户端！")
            return
        }

        // The shared link is the global ShareUrlUtils.shareUrl whatever the article; an empty or
        // null link shows a toast and posts MessageEvent(1, 10005, 0, 0).
        if (ShareUrlUtils.shareUrl == null || ShareUrlUtils.shareUrl.equals("")) {
            MUtils.showToast("分享失败，请稍后重试～")
            EventBus.getDefault().post(MessageEvent(1, 10005, 0, 0))
            return
        }

        //初始化一个 WXWebpageObject，填写URL
        val webPage = WXWebpageObject()
        webPage.webpageUrl = ShareUrlUtils.shareUrl

        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webPage)
        msg.title = "趣悦未来"
        msg.description = ""

        // The thumbnail is always the launcher icon.
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true)

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction =
            BitmapUtils.buildTransaction("webpage") //transaction字段用于唯一标识一个请求
        req.message = msg
        // typeId picks the WeChat scene: WXSceneTimeline from ivShare, 0 (chat session) from
        // ivWeChat.
        req.scene =
            typeId

        //调用api接口发送数据到微信
        MApplication.getWXApi()?.sendReq(req)
    }
}
