/*
 * Static screen that sets a light, full-screen status bar with a left-aligned back title. It then
 * loads one fixed drawable resource into the image view through GlideUtils, with no network calls
 * or user input.
 */
package com.nornezo.quyue.ui.activity

import base.BaseActivity
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.utils.GlideUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_info_auth.*

class InfoAuthActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_info_auth

    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()

        setBarLeftTitle("认证流程")
    }

    override fun initView() {
        GlideUtils().getInstance()?.loadImage(MApplication.getContext(), R.mipmap.bg_info_auth, iv)
    }
}
