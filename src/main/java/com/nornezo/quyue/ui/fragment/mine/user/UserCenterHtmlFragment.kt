/*
 * newInstance stores the content id and enterprise id in the fragment's arguments. initView runs
 * once the layout is inflated: it reads the ids back, sets up the WebView and asks
 * WebRetrofitService for the page. The response callback fills the WebView from the first page in
 * the response. A failed request only shows a toast, and the view stays empty.
 */
package com.nornezo.quyue.ui.fragment.mine.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.WebPageRsp
import com.nornezo.quyue.ui.activity.NewsWebDetailActivity
import com.nornezo.quyue.utils.MUtils
import retrofit2.Call
import retrofit2.Response

/**
 * The html tab (block type 12) of an enterprise's home page: getWebPageData(contentId,
 * enterpriseId) gives the block's page, whose HTML (description) is shown in a WebView, or its link
 * (clink) when it has no HTML.
 */
class UserCenterHtmlFragment : BaseFragment() {
    /**
     * Assigned in initView from the inflated layout and read again by the response callback, so
     * nothing may touch it before initView runs.
     */
    private lateinit var webView: WebView

    companion object {
        /**
         * These keys are the ones initView reads. Renaming one side alone leaves contentId at 0 or
         * enterpriseId at its default.
         */
        fun newInstance(contentId: Int, enterpriseId: String) =
            UserCenterHtmlFragment().apply {
                arguments = Bundle().apply {
                    putInt("contentId", contentId)
                    putString("enterpriseId", enterpriseId)
                }
            }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_user_center_html, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // Only a missing arguments Bundle stops here. A Bundle without the key still gives 0.
        val contentId = arguments?.getInt("contentId") ?: return
        val enterpriseId = arguments?.getString("enterpriseId", "1001")
        webView = requireView().findViewById(R.id.webView)
        // JavaScript and DOM storage are on, so the loaded HTML or clink page can run scripts and
        // use local storage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, links and redirects load inside this WebView instead of being
        // handed to another app.
        webView.webViewClient = WebViewClient()
        WebRetrofitService.getInstance().getWebPageData("", contentId.toString(), enterpriseId,
            object : BaseCallBack<WebPageRsp>() {
                override fun onResponse(call: Call<WebPageRsp>, response: Response<WebPageRsp>) {
                    super.onResponse(call, response)
                    val rsp = response.body()
                    val page = rsp?.data?.list?.firstOrNull()
                    // A status other than 200, a missing body or an empty list leaves the WebView
                    // as it is.
                    if (rsp?.statusCode != 200 || page == null) return
                    // HTML in description wins over clink. It is wrapped by getHtmlData and loaded
                    // with no base URL, so relative links in it have nothing to resolve against.
                    if (!page.description.isNullOrEmpty()) {
                        webView.loadDataWithBaseURL(null, NewsWebDetailActivity.getHtmlData(page.description),
                            "text/html", "UTF-8", null)
                    } else if (!page.clink.isNullOrEmpty()) {
                        webView.loadUrl(page.clink)
                    }
                }

                override fun onFailure(call: Call<WebPageRsp>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
    }
}
