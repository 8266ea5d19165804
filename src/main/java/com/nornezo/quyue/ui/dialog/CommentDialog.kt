/*
 * A bottom sheet where a logged-in user writes and submits an answer to the question identified by
 * questionId. A text watcher keeps the "n/100" counter and the colours of the send button and
 * counter in step with the typed length. Tapping send either submits the text through
 * WebRetrofitService.saveAnswer or, for a guest, hides the keyboard and opens the phone-login
 * screen. On a 200 status the registered OnCommentSuccessListener gets the text and the dialog
 * closes. Any other reply only shows a failure toast and leaves the dialog open.
 */
package com.nornezo.quyue.ui.dialog

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.req.AnswerWenWenReq
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnCommentSuccessListener
import com.lxj.xpopup.core.BottomPopupView
import retrofit2.Call
import retrofit2.Response

/**
 * questionId is sent unchanged as the question field of every AnswerWenWenReq this dialog builds.
 */
class CommentDialog(mContext: Context, var questionId: String) : BottomPopupView(mContext) {
    /**
     * Optional, and read only inside the success branch, so a null listener just skips the
     * callback while the dialog still closes.
     */
    var onCommentListener: OnCommentSuccessListener? = null

    fun setOnCommentSuccessListener(listener: OnCommentSuccessListener) {
        this.onCommentListener = listener
    }


    override fun onCreate() {
        super.onCreate()

        // Recolours on every edit, using the character count of the whole current text rather than
        // the size of the change.
        findViewById<EditText>(R.id.etComment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s.toString().length
                findViewById<TextView>(R.id.tvSendNumber).text = "$length/100"
                // Three bands: 0 greys both views; 1 to 99 turns send red with a grey counter;
                // exactly 100 turns both red. Any length above 100 matches no branch, so the
                // colours stay as they were.
                if (length == 0) {
                    findViewById<TextView>(R.id.tvSend)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_black_26))
                    findViewById<TextView>(R.id.tvSendNumber)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_black_26))
                } else if (1 <= length && 99 >= length) {
                    findViewById<TextView>(R.id.tvSend)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_F53828))
                    findViewById<TextView>(R.id.tvSendNumber)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_black_26))
                } else if (length == 100) {
                    findViewById<TextView>(R.id.tvSend)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_F53828))
                    findViewById<TextView>(R.id.tvSendNumber)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_F53828))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The click handler always runs, whatever the colour, so colour alone never disables
        // sending.
        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            if (AcKeeper.isLogin()) {
                // An empty field sends nothing and gives no feedback; the request body carries the
                // trimmed text.
                if (findViewById<EditText>(R.id.etComment).text.toString().isNotEmpty()) {
                    //评论提交
                    WebRetrofitService.getInstance().saveAnswer(
                        "", AnswerWenWenReq(
                            AcKeeper.getUserId(), questionId, findViewById<EditText>(R.id.etComment).text.toString().trim()
                        ), object : BaseCallBack<BaseResponse>() {
                            override fun onResponse(
                                call: Call<BaseResponse>,
                                response: Response<BaseResponse>
                            ) {
                                super.onResponse(call, response)
                                val rsp = response.body()
                                // Only a non-null body with statusCode 200 counts as success; a
                                // null body lands in the failure toast.
                                if (rsp != null && rsp.statusCode == 200) {
                                    MUtils.showToast("评论成功～")
                                    // The text is read from the field again when the reply
                                    // arrives, so the listener gets the untrimmed contents as they
                                    // stand then.
                                    onCommentListener?.onComment(findViewById<EditText>(R.id.etComment).text.toString())
                                    dismiss()
                                } else {
                                    MUtils.showToast("评论失败～")
                                }
                            }
                        })
                }
            } else {
                // The keyboard is hidden with this popup's window token before the login activity
                // starts.
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@CommentDialog.windowToken, 0)
                context.startActivity(
                    Intent(
                        context,
                        LoginPhoneActivity::class.java
                    )
                )
            }

        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_comment

}
