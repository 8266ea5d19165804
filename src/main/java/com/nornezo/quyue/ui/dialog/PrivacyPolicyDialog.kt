/*
 * Shows a centered popup with the consent text, in which the agreement title and the second policy
 * title are tappable links. Each link opens UserRuleActivity, with the document name passed as the
 * "name" extra. Confirming records the choice through PrivacyPolicyKeeper.setOpen(1) and closes
 * the popup. Cancelling closes it and opens PrivacyExitDialog, which ignores the back key and
 * outside touches, so the user has to answer it.
 */
package com.nornezo.quyue.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.nornezo.quyue.R
import com.nornezo.quyue.ui.activity.UserRuleActivity
import com.nornezo.quyue.utils.PrivacyPolicyKeeper
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class PrivacyPolicyDialog(mContext: Context) : CenterPopupView(mContext) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_privacy_policy
    }

    override fun onCreate() {
        super.onCreate()
        val ssb = SpannableStringBuilder()
        val text = "欢迎使用趣悦未来!为了加强对您信息的保护，根据最新法律法规要求，我们更新了隐私政策，您可以通过《隐私政策》详细了解我们如何收集、使用、保护您的个人信息。请您仔细阅读并确认《用户协议》《隐私政策》(特别是加粗文字条款)，我们将严格按照协议和政策内容使用和保护您的个人信息及合法权益，为您提供更好的服务。"
        ssb.append(text)

        // 《用户协议》 is the six characters right before the last 《
        val licenseStart = text.lastIndexOf("《") - 6
        // The span end is exclusive, so ending at the last 《 covers exactly the six characters
        // before it.
        val licenseEnd = text.lastIndexOf("《")

        // The last 《 and the last 》 bracket the second 《隐私政策》, the one in the confirmation
        // sentence. The earlier occurrence gets no link.
        val privacyStart = text.lastIndexOf("《")
        val privacyEnd = text.lastIndexOf("》")
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, UserRuleActivity::class.java)
                intent.putExtra("name", "用户协议")
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The link color is taken from the paint, and the default underline is turned off
                // so the link reads as colored text.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, licenseStart, licenseEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#12BDF4")),
            licenseStart,
            licenseEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, UserRuleActivity::class.java)
                intent.putExtra("name", "隐私政策")
                context.startActivity(intent)

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#12BDF4")),
            privacyStart,
            privacyEnd + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans and
        // the links do nothing.
        findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvContent).text = ssb
        findViewById<TextView>(R.id.btnSure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The consent is stored only on this button. Cancelling leaves it unset.
                PrivacyPolicyKeeper.setOpen(1)
                dismiss()
            }
        })
        findViewById<TextView>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .borderRadius(20f)
                    .asCustom(PrivacyExitDialog(context))
                    .show()
            }

        })
    }
}
