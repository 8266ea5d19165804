/*
 * A centered XPopup dialog that inflates dialog_adv and closes itself when the icBack image is
 * tapped.
 */
package com.nornezo.quyue.ui.dialog

import android.content.Context
import android.widget.ImageView
import com.nornezo.quyue.R
import com.lxj.xpopup.core.CenterPopupView

class AdvDialog(mContext: Context) : CenterPopupView(mContext) {

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.icBack).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_adv

}
