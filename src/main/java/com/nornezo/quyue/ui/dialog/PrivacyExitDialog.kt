package com.nornezo.quyue.ui.dialog

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R

/**
 * Shown when the user refuses the privacy consent: "退出应用" leaves the app through
 * MApplication.AppExit, "返回查看" goes back to the consent dialog (PrivacyPolicyDialog), opened the
 * way MainActivity opens it.
 */
class PrivacyExitDialog(mContext: Context) : CenterPopupView(mContext) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_privacy_exit
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.btnExit).setOnClickListener {
            dismiss()
            MApplication.AppExit(context)
        }
        findViewById<TextView>(R.id.btnBack).setOnClickListener {
            dismiss()
            XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .borderRadius(20f)
                .asCustom(PrivacyPolicyDialog(context))
                .show()
        }
    }
}
