/*
 * Gathers app-wide helpers: toasts shown on the main thread through one reused Toast, dp-to-pixel
 * conversion, opening an installed app or its store listing, opening a web address, and shortening
 * large counts. Both showToast overloads end in showToast(String), which posts to the main looper
 * and hands the text to the private ToastUtil. ToastUtil keeps the Toast and the last message as
 * shared mutable state across calls. The Int overload first turns a string resource into text via
 * the application context.
 */
package com.nornezo.quyue.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.Toast
import com.nornezo.quyue.MApplication

object MUtils {

    @JvmStatic
    fun showToast(message: String?) {
        // A null message posts nothing; an empty one is posted but dropped inside the runnable.
        if (message == null) {
            return
        }
        val runnable = object : Runnable {
            override fun run() {
                if (message.isNotEmpty()) {
                    ToastUtil.showToast(MApplication.getContext(), message)
                }
            }
        }
        // Posting to the main looper lets callers on any thread show a toast; even on the main
        // thread it appears only after the current work finishes.
        val handler = Handler(Looper.getMainLooper())
        handler.post(runnable)
    }


    @JvmStatic
    fun showToast(stringId: Int?) {
        // A null id shows nothing; otherwise the resource text goes through the String overload.
        stringId?.let { MApplication.getContext().getString(it) }?.let {
            showToast(
                it
            )
        }
    }

    fun dp2px(context: Context, dpVal: Float): Int {
        // Multiplies by screen density and truncates: 8f dp at density 2.0 gives 16, while 0.75f
        // gives 1.5 and then 1.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal, context.resources.displayMetrics
        ).toInt()
    }


    /**
     * 跳转到手机手机市场
     *
     * @param context 上下文
     */
    fun goToMarket(context: Context, packageName: String?) {
        packageName?.run {
            try {
                val intent = context.packageManager.getLaunchIntentForPackage(this)
                context.startActivity(intent)
            } catch (e: Exception) {
                var uri: Uri = Uri.parse("market://details?id=" + this)
                var intent =
                    Intent(Intent.ACTION_VIEW, uri)
                // Needed because the given context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(context.packageManager) != null) {
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }

                } else {
                    uri =
                        Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=$this") //跳转到应用宝第三方页面
                    // Reuses the same intent, so ACTION_VIEW and NEW_TASK carry over; if this page
                    // also fails to resolve, nothing is opened.
                    intent.data = uri
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
        }

    }


    /**
     * @fun 打开指定网址浏览 如果用户安装了两种以上的浏览器，
     * 会要求用户选择一种打开。
     */

    fun openWebSite(mContext: Context, strSiteUrl: String?) {
        var strSiteUrl = strSiteUrl
        if (strSiteUrl != null && !strSiteUrl.contains("http")) {
            strSiteUrl = "http://$strSiteUrl"
        }
        // Any exception from parsing or starting the activity is swallowed, so a failure just
        // opens nothing.
        try {
            //Real URL
            val website = Uri.parse(strSiteUrl)
            val intent = Intent(Intent.ACTION_VIEW, website)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (ex: Exception) {
        }

    }

    fun resetNumber(number: Int): String {
        // Integer division truncates: 9999 gives "9999", 10000 gives "1W", 25999 gives "2W";
        // negative numbers are always returned as they are.
        return if (number < 10000) {
            number.toString()
        } else {
            (number / 10000).toString() + "W"
        }
    }

    /**
     * Holds one Toast made with the first context passed in and reuses it, swapping its text for
     * new messages.
     */
    private object ToastUtil {

        private var mToast: Toast? = null
        private var mOldMsg: String? = null
        private var mFirstTime: Long = 0
        private var mSecondTime: Long = 0

        @JvmStatic
        fun showToast(context: Context, s: String) {
            if (mToast == null) {
                mToast = Toast.makeText(context, s, Toast.LENGTH_SHORT)
                mToast!!.show()
                mFirstTime = System.currentTimeMillis()
            } else {
                mSecondTime = System.currentTimeMillis()
                // A repeat of the remembered message is shown again as-is; a different one
                // replaces the text and becomes the remembered message. The first message is never
                // remembered, so repeating it once takes the setText branch.
                if (s == mOldMsg) {
                    if (mSecondTime - mFirstTime > 0) {
                        mToast!!.show()
                    }
                } else {
                    mOldMsg = s
                    mToast!!.setText(s)
                    mToast!!.show()
                }
            }
        }
    }

}
