/*
 * Shows a bundled HTML page from the app's assets in a WebView, titled by the "name" extra of the
 * launching intent.
 */
package com.nornezo.quyue.ui.activity

import base.BaseActivity

import com.nornezo.quyue.R
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_user_rule.*

class UserRuleActivity : BaseActivity() {
    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
        // The title is set only when the extra is present.
        val name = intent.getStringExtra("name")
        if (name != null) {
            setBarLeftTitle(name)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_rule
    }

    override fun initView() {
        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        webView.isVerticalScrollBarEnabled = false

        // Only the exact value "用户协议" loads the license page. Any other value, or no extra at all,
        // loads the privacy page.
        if (intent.getStringExtra("name").equals("用户协议")) {
            webView.loadUrl("file:///android_asset/user_license.html")
        } else {
            webView.loadUrl("file:///android_asset/user_privacy.html")
        }
    }
}
