/*
 * Shows one question with its answers: the question and a page of answers come from
 * getSpecificUserNotes, and the question fills a header view that the answer adapter holds above
 * the answers. Answers pile up in list across pages and are pushed to the adapter with setList,
 * while page and isRefresh decide whether a load rebuilds the header or only appends. data stays
 * null until the first successful refresh, and the share, comment, avatar and destroy paths all
 * check for it. The like and favorite toggles flip flags on data locally before sending
 * isFavorites, and closing the screen posts the favorite state through EventBus.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.gcssloop.widget.RCImageView
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.rsp.WenWenInfoRsp
import com.nornezo.quyue.network.rsp.WenWenInfoRsp.AnswerInfo
import com.nornezo.quyue.network.rsp.WenWenInfoRsp.Data
import com.nornezo.quyue.ui.adapter.WenWenCommentAdapter
import com.nornezo.quyue.ui.dialog.CommentDialog
import com.nornezo.quyue.ui.dialog.NewsShareDialog
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.JsonUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TimeUtils
import com.nornezo.quyue.widget.listener.OnCollectListener
import com.nornezo.quyue.widget.listener.OnCommentSuccessListener
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_wenwen_detail.*
import java.util.Date
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class WenWenDetailActivity : BaseActivity() {
    /**
     * Position taken from the intent; it is only echoed back in the event posted from onDestroy.
     */
    private var pos = 0
    /**
     * One-based page number shared by the refresh and load-more listeners and by loadData, which
     * reads it when it builds the request.
     */
    private var page = 1
    private val count = 10
    private var contentId = 0
    private lateinit var mAdapter: WenWenCommentAdapter
    private lateinit var ivHead: RCImageView
    private lateinit var tvName: TextView
    private lateinit var tvTitle: TextView
    /**
     * Every answer loaded so far across pages, plus any comments added locally; it is handed whole
     * to the adapter after each successful load.
     */
    private lateinit var list: MutableList<AnswerInfo>
    /**
     * The loaded question; it is null until a refresh succeeds and is replaced on each later
     * refresh.
     */
    private var data: Data? = null
    private lateinit var ivContent: ImageView
    private lateinit var tvContent: TextView
    /**
     * Stays 0 until a logged-in user toggles favorite in the share dialog, which sets it to 1; it
     * is the first value of the destroy event.
     */
    private var isChange = 0
    /**
     * Falls back to "1001" when the intent has no extra; it is sent with both favorite requests
     * and parsed with toInt for locally built answers.
     */
    private var enterpriseId: String? = null
    override fun setToolbar() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_wenwen_detail
    }

    override fun initView() {
        // The extras are read first because loadData puts contentId into the request it builds.
        pos = intent.getIntExtra("pos", 0)
        contentId = intent.getIntExtra("id", 0)
        enterpriseId = intent.getStringExtra("enterpriseId") ?: "1001"
        list = ArrayList()
        mAdapter = WenWenCommentAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        // Reading the property inflates the header and binds tvTitle, tvName, tvContent, ivHead
        // and ivContent, which are lateinit and are written by the refresh callback, so this must
        // come before loadData(true).
        val headerView = headerView
        if (headerView != null) {
            mAdapter.addHeaderView(headerView)
        }
        loadData(true)
        srl.setOnRefreshListener {
            page = 1
            loadData(true)
            // The spinner is closed after 2000 ms whether or not the response has arrived yet.
            srl.finishRefresh(2000)
        }
        srl.setOnLoadMoreListener {
            // The page is advanced before loadData, which reads it when the request is built and
            // steps it back if that load fails.
            page++
            loadData(false)
            srl.finishLoadMore(2000)
        }
        ivShare.setOnClickListener {
            showShareDialog()
        }
        ivZan.setOnClickListener {
            if (AcKeeper.isLogin()) {
                // The flag is flipped before the request, so the request carries the new state;
                // for example, 1 becomes 0, the icon becomes ic_news_detail_zan_s and "0" is sent
                // as the like value.
                if (data != null) data!!.set_islike(if (data!!.get_islike() == 0) 1 else 0)
                if (data != null && data!!.get_islike() == 0) {
                    ivZan.setImageResource(R.mipmap.ic_news_detail_zan_s)
                } else {
                    ivZan.setImageResource(R.mipmap.ic_news_detail_zan_n)
                }
                // The like value goes in the fifth argument with null in the fourth, the reverse
                // of the favorite request in showShareDialog.
                WebRetrofitService.getInstance().isFavorites(
                    "", AcKeeper.getUserId(), data?.id.toString(), null, data?.get_islike().toString(), "question", data?.topics,enterpriseId,
                    object : BaseCallBack<BaseResponse>() {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            super.onResponse(call, response)
                            val body = response.body()
                            // A failed request only shows a toast; the flipped flag and the icon
                            // are left as they are.
                            if (body == null || body.statusCode != 200) {
                                MUtils.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff5e")
                            }
                        }
                    })
            } else {
                val intent = Intent(this@WenWenDetailActivity, LoginPhoneActivity::class.java)
                startActivity(intent)
            }
        }
        llComment.setOnClickListener {
            showCommentDialog()
        }
        rlComment.setOnClickListener {
            showCommentDialog()
        }
    }

    /**
     * A dialog is built only once data exists, and it starts from the question's current favorite
     * flag.
     */
    private fun showShareDialog() {
        var shareDialog: NewsShareDialog? = null
        if (data != null) {
            shareDialog = NewsShareDialog(
                this@WenWenDetailActivity,
                0,
                data!!.get_isfavorite(),
                contentId,
                "question",
                "question",
                enterpriseId
            )
        }
        if (shareDialog != null) {
            shareDialog.setOnCollectListener(object : OnCollectListener {
                // The favorite value the dialog reports is stored on data first, then sent as the
                // fourth argument, so later dialogs and the destroy event see it.
                override fun onCollect(pos: Int, favorite: Int) {
                    // Login is checked only when the user toggles, after the dialog is already
                    // open.
                    if (AcKeeper.isLogin()) {
                        isChange = 1
                        if (data != null) data!!.set_isfavorite(favorite)
                        WebRetrofitService.getInstance().isFavorites(
                            "",
                            AcKeeper.getUserId(),
                            contentId.toString(),
                            data?.get_isfavorite().toString(),
                            null,
                            "question",
                            data?.topics,
                            enterpriseId,
                            object : BaseCallBack<BaseResponse>() {
                                override fun onResponse(
                                    call: Call<BaseResponse>,
                                    response: Response<BaseResponse>
                                ) {
                                    super.onResponse(call, response)
                                    val body = response.body()
                                    if (body == null || body.statusCode != 200) {
                                        MUtils.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff5e")
                                    }
                                }
                            })
                    } else {
                        val intent = Intent(this@WenWenDetailActivity, LoginPhoneActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
        }
        // Nothing opens until the first load has succeeded.
        if (shareDialog == null) return
        // The dialog is destroyed on dismiss, so each click on ivShare builds a fresh one.
        XPopup.Builder(this)
            .autoOpenSoftInput(true)
            .isDestroyOnDismiss(true)
            .asCustom(shareDialog)
            .show()
    }

    /**
     * Needs the loaded question, because the dialog posts against data.id.
     */
    private fun showCommentDialog() {
        if (data == null) return
        val commentDialog = CommentDialog(this@WenWenDetailActivity, data?.id.toString())
        commentDialog.setOnCommentSuccessListener(object : OnCommentSuccessListener {
            override fun onComment(comment: String) {
                // The new answer is built on the spot from the signed-in user's avatar, nickname
                // and id and the current time, without fetching the list again.
                var info: AnswerInfo? = null
                if (enterpriseId != null) {
                    info = AnswerInfo(
                        AcKeeper.getAvatar().toString(),
                        enterpriseId!!.toInt(),
                        comment,
                        TimeUtils.getDateYYYYMMDDHHMMSS(Date(System.currentTimeMillis())).toString(),
                        0,
                        AcKeeper.getNickName().toString(),
                        contentId,
                        AcKeeper.getUserId().toString()
                    )
                }
                if (info != null) {
                    // The new comment goes to the head of list and of the adapter, so a later
                    // setList(list) from load-more keeps it on top; a refresh clears it.
                    list.add(0, info)
                }
                if (info != null) {
                    mAdapter.addData(0, info)
                }
                // Each answer raises totalRow. For example, 998 shows "999", while 999 becomes
                // 1000 and shows "999+".
                data?.answer?.let { it.totalRow = (it.totalRow ?: 0) + 1 }
                // The fallback of 1 is used only when data or its answer is null, and then the
                // increment above did not run.
                val totalRow = data?.answer?.totalRow ?: 1
                if (totalRow < 1000) {
                    tvCommentNumber.text = totalRow.toString()
                } else {
                    tvCommentNumber.text = "999+"
                }
            }
        })
        XPopup.Builder(this@WenWenDetailActivity)
            .autoOpenSoftInput(true)
            .isDestroyOnDismiss(true)
            .autoFocusEditText(true)
            .dismissOnBackPressed(true)
            .asCustom(commentDialog)
            .show()
    }

    /**
     * A refresh clears list and rebinds the header from the new data; a load-more keeps list. Both
     * cases then append the page's answers and call setList.
     */
    private fun loadData(isRefresh: Boolean) {
        // The request always uses the current page and a page size of count, which is 10.
        WebRetrofitService.getInstance().getSpecificUserNotes("", contentId.toString(), page, count, object : BaseCallBack<WenWenInfoRsp>() {
            override fun onResponse(call: Call<WenWenInfoRsp>, response: Response<WenWenInfoRsp>) {
                super.onResponse(call, response)
                val rsp = response.body()
                if (rsp != null && rsp.statusCode == 200) {
                    if (isRefresh) {
                        list?.clear()
                        data = rsp.data
                        tvName.text = data?.nick_name
                        tvTitle.text = data?.topics
                        tvContent.text = data?.description
                        // A missing totalRow counts as 0; values from 1000 up show "999+", for
                        // example 1500.
                        if ((data?.answer?.totalRow ?: 0) < 1000) {
                            tvCommentNumber.text = (data?.answer?.totalRow ?: 0).toString()
                        } else {
                            tvCommentNumber.text = "999+"
                        }
                        // The like icon is chosen the same way as in the ivZan click listener, so
                        // both agree on which icon goes with which flag.
                        if (data != null && data!!.get_islike() == 0) {
                            ivZan.setImageResource(R.mipmap.ic_news_detail_zan_s)
                        } else {
                            ivZan.setImageResource(R.mipmap.ic_news_detail_zan_n)
                        }
                        GlideUtils().getInstance()?.loadImage(
                            this@WenWenDetailActivity,
                            data?.avatar,
                            ivHead,
                            R.mipmap.ic_default_avatar
                        )
                        // The image field holds a JSON array of URLs; only the first one is shown
                        if ((rsp.data != null && rsp.data.image != null) && rsp.data.image.contains("[") && rsp.data.image.contains(
                                "]"
                            )
                        ) {
                            // For example, an array of two URLs gives two entries and only the
                            // first is loaded into ivContent. An empty array hides the view, and
                            // so does a value with no brackets.
                            val imageUrls = JsonUtils.gsonToList(
                                rsp.data.image,
                                String::class.java
                            )
                            if (imageUrls.size > 0) {
                                ivContent.visibility = View.VISIBLE
                                GlideUtils().getInstance()?.loadImage(
                                    this@WenWenDetailActivity,
                                    imageUrls[0],
                                    ivContent
                                )
                            } else {
                                ivContent.visibility = View.GONE
                            }
                        } else {
                            ivContent.visibility = View.GONE
                        }
                    }
                    // On a lastPage response, further load-more is turned off, but that page's
                    // answers are still appended.
                    if (rsp.data != null && rsp.data.answer != null) {
                        if (rsp.data.answer.lastPage) {
                            srl.finishLoadMoreWithNoMoreData()
                        }
                        if (rsp.data.answer.list != null) {
                            list.addAll(rsp.data.answer.list)
                        }
                    }
                    // The adapter gets the whole accumulated list, not just the new page.
                    mAdapter.setList(list)
                } else {
                    // A failed load-more steps page back, so the next pull asks for the same page
                    // again. A failed refresh leaves page at 1.
                    if (!isRefresh) page--
                    MUtils.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff5e")
                }
            }

            override fun onFailure(call: Call<WenWenInfoRsp>, t: Throwable) {
                super.onFailure(call, t)
                // A network failure gets the same rollback and toast as a non-200 response.
                if (!isRefresh) page--
                MUtils.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff5e")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The change event (code 10003, with pos and the favorite flag) is posted only if the
        // question loaded; otherwise nothing is posted.
        if (data != null) {
            EventBus.getDefault().post(MessageEvent(isChange, 10003, pos, data!!.get_isfavorite()))
        }
    }

    /**
     * Every read inflates a new header and rebinds the lateinit views to it, so it is read only
     * once, in initView.
     */
    private val headerView: View
        get() {
            val headerView: View = layoutInflater.inflate(
                R.layout.head_wenwen_deatil,
                rv, false
            )
            tvTitle = headerView.findViewById(R.id.tvTitle)
            tvName = headerView.findViewById(R.id.tvName)
            tvContent = headerView.findViewById(R.id.tvContent)
            ivHead = headerView.findViewById(R.id.ivHead)
            ivContent = headerView.findViewById(R.id.ivContent)
            // The tap does nothing until data has loaded; then it passes the poster's id as a
            // string, together with the avatar and nickname.
            ivHead.setOnClickListener {
                if (data != null) {
                    val intent = Intent(this@WenWenDetailActivity, UserCenterActivity::class.java)
                    intent.putExtra("userId", data?.user_id.toString())
                    intent.putExtra("avatar", data?.avatar)
                    intent.putExtra("nick_name", data?.nick_name)
                    startActivity(intent)
                }
            }
            return headerView
        }
}
