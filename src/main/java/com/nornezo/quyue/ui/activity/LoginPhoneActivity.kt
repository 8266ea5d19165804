/*
 * Signs a user in either with a phone number and an SMS code, or by handing off to the WeChat SDK.
 * Two text watchers tint the login button to match the input lengths. Tapping the code link starts
 * a 60-second countdown and requests a code. Tapping login sends phone and code, and on status 200
 * it stores the profile in AcKeeper and opens MainActivity in a fresh task. The isGetCode flag,
 * set by the code click and cleared by the timer, blocks repeat requests while a countdown runs.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import base.BaseActivity
import com.nornezo.quyue.MainActivity
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.rsp.LoginRsp
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_phone_login.*
import retrofit2.Call
import retrofit2.Response

class LoginPhoneActivity : BaseActivity() {
    /**
     * Assigned in initView; the WeChat click handler still guards against null.
     */
    private var api: IWXAPI? = null
    /**
     * True from a code request until CodeCountDownTimer.onFinish clears it.
     */
    private var isGetCode = false
    /**
     * Initialised in initView and cancelled in onDestroy, so initView must run before the activity
     * is destroyed.
     */
    private lateinit var cdt: CodeCountDownTimer

    override fun getLayoutId() = R.layout.activity_phone_login

    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)

        // 60000 ms in total with 1000 ms ticks; each tick shows whole seconds left, e.g. 45300 ms
        // left shows 45.
        cdt = CodeCountDownTimer(60000, 1000, tvCode)

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both watchers run the same test, so editing either field re-evaluates it: the
                // selected background needs exactly 11 phone characters and 6 code characters.
                // Only the background changes; the button stays clickable.
                if (etPhone.length() == 11 && etCode.text.toString().length == 6) {
                    btnLogin.setBackgroundResource(R.mipmap.bg_login_s)
                } else {
                    btnLogin.setBackgroundResource(R.mipmap.bg_login_n)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (etPhone.length() == 11 && etCode.text.toString().length == 6) {
                    btnLogin.setBackgroundResource(R.mipmap.bg_login_s)
                } else {
                    btnLogin.setBackgroundResource(R.mipmap.bg_login_n)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        weChatLogin.setOnClickListener {
            if (cb.isChecked) {
                // If api is still null, the click returns without any message.
                weixinLogin(api ?: return@setOnClickListener)
            } else
                MUtils.showToast("请勾选用户协议～")
        }

        tvCode.setOnClickListener {
            // The same toast text is shown for a phone number of the wrong length and while a
            // countdown is still running.
            if (isGetCode || etPhone.length() != 11) {
                MUtils.showToast("请输入正确的手机号～")
                return@setOnClickListener
            } else {
                // The flag and the timer are set before the request, so the countdown runs even
                // when sending fails.
                isGetCode = true
                cdt.start()
            }

            WebRetrofitService.getInstance().send("", etPhone.text.toString().trim(), "1001",
                object : BaseCallBack<BaseResponse>() {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        val rsp = response.body()
                        // Any non-200 status shows the server message; with no body, rsp is null
                        // and the toast gets null.
                        if (rsp?.statusCode != 200) {
                            MUtils.showToast(rsp?.msg)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        super.onFailure(call, t)
                        MUtils.showToast("网络连接失败，请稍后重试～")
                    }
                })
        }

        btnLogin.setOnClickListener {
            // Only the phone length is checked before sending; a wrong length returns without a
            // message.
            if (etPhone.length() != 11) {
                return@setOnClickListener
            }
            if (cb.isChecked) {
                WebRetrofitService.getInstance().login("", etPhone.text.toString(), etCode.text.toString(), "1001",
                    object : BaseCallBack<LoginRsp>() {
                        override fun onResponse(
                            call: Call<LoginRsp>,
                            response: Response<LoginRsp>
                        ) {
                            val rsp = response.body()
                            if (rsp?.statusCode == 200) {
                                val data = rsp.data

                                // A 200 response without data still goes on to MainActivity
                                // without calling AcKeeper.
                                if (data != null) {
                                    AcKeeper.setUserInfo(
                                        data.id.toString(),
                                        data.get_nick_name(),
                                        data.get_avatar(),
                                        data.get_sex(),
                                        data.get_address(),
                                        data.get_birthday(),
                                        data.get_enterprise_id(),
                                        data.type
                                    )

                                }

                                val intent = Intent(this@LoginPhoneActivity, MainActivity::class.java)
                                // CLEAR_TASK with NEW_TASK removes this activity and the rest of
                                // the task, so back from MainActivity does not return here.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                            } else
                                MUtils.showToast(rsp?.msg)
                        }

                        override fun onFailure(call: Call<LoginRsp>, t: Throwable) {
                            super.onFailure(call, t)
                            MUtils.showToast("网络连接失败，请稍后重试～")
                        }
                    })
            } else
                MUtils.showToast("请勾选用户协议～")
        }

        tvRule.setOnClickListener {
            val intent = Intent(this, UserRuleActivity::class.java)
            intent.putExtra("name","用户协议")
            startActivity(intent)
        }

        tvPrivacy.setOnClickListener {
            val intent = Intent(this, UserRuleActivity::class.java)
            intent.putExtra("name","隐私政策")
            startActivity(intent)
        }
    }

    /**
     * sendReq only dispatches the request to the WeChat app; nothing in this class receives the
     * authorisation result.
     */
    private fun weixinLogin(api: IWXAPI) {

        // send oauth request
        if (api.isWXAppInstalled) {
            MUtils.showToast("正在登录...")
            val req = SendAuth.Req()
            // This scope asks for the user's profile; state is a fixed string sent with the
            // request and returned in the response.
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api.sendReq(req)
        } else {
            MUtils.showToast("您还未安装微信客户端！")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from writing into tvCode after the screen is gone.
        cdt.cancel()
        setResult(RESULT_OK, Intent())
    }

    /**
     * Declared inner so that onFinish can reset the outer isGetCode flag.
     */
    private inner class CodeCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        var tv: TextView
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            tv.text = "重新发送" + millisUntilFinished / 1000
        }

        override fun onFinish() {
            tv.text = "获取验证码"
            // Code requests are accepted again only after the full countdown has run.
            isGetCode = false
        }

    }
}
