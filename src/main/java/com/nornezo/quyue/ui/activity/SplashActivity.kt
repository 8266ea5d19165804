/*
 * Start-up screen that requests app authorization as soon as its view is set up, then either opens
 * MainActivity or closes, depending on the result.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent

import base.BaseActivity

import com.nornezo.quyue.MainActivity
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.AppAuthRsp
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TokenKeeper

import retrofit2.Call
import retrofit2.Response

class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activty_splash
    }

    override fun setToolbar() {

    }

    override fun initView() {
        load()
    }

    /**
     * On a 200 status, the token and refresh token from data are saved with TokenKeeper before
     * MainActivity starts, so they are stored by the time it opens. Any other status, a null body
     * or a failed call shows a toast and finishes, closing the splash without opening another
     * screen.
     */
    private fun load(){
        WebRetrofitService.getInstance().appAuth("", object :BaseCallBack<AppAuthRsp>(){
            override fun onResponse(call: Call<AppAuthRsp>, response: Response<AppAuthRsp>) {
                super.onResponse(call, response)
                val rsp = response.body()
                if (rsp != null && rsp.statusCode == 200) {
                    val rsp = response.body()
                    val data = rsp?.data
                    TokenKeeper.setToken(data?.token,data?.refreshToken)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    // Finishing removes the splash from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish()
                }else{
                    MUtils.showToast("网络连接失败，请稍后重试～")
                    finish()
                }
            }

            override fun onFailure(call: Call<AppAuthRsp>, t: Throwable) {
                super.onFailure(call, t)
                MUtils.showToast("网络连接失败，请稍后重试～")
                finish()
            }
        })
    }
}
