/*
 * Runs a content-report screen: a key-value lookup supplies a comma-separated list of categories,
 * which are shown as checkable items in a two-column grid. Each checkbox tap rebuilds a
 * comma-joined category string and restyles the submit button. Typing in the comment box updates a
 * character counter. Pressing submit sends the categories, comment, content identifiers and user
 * id in one request and closes the screen once the server answers with status 200.
 */
package com.nornezo.quyue.ui.activity

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseActivity
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.req.ReportReq
import com.nornezo.quyue.network.rsp.KeyValueRsp
import com.nornezo.quyue.network.rsp.ReportRsp
import com.nornezo.quyue.ui.adapter.ReportAdapter
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_report.*
import retrofit2.Call
import retrofit2.Response

class ReportActivity : BaseActivity() {
    private lateinit var mAdapter: ReportAdapter
    /**
     * Holds the same item objects handed to the adapter, so toggling an entry here changes what
     * the grid's items hold.
     */
    private lateinit var reportList: MutableList<ReportRsp>
    /**
     * Comma-joined names of the checked categories, kept with a trailing comma until submit, e.g.
     * "A,B,".
     */
    private var reportClassify = ""
    private var contentId = 0
    private var contentType = ""
    private var enterpriseId: String? = null
    override fun setToolbar() {
        ImmersionBar.with(this).statusBarColor(R.color.color_F7F8F9).fullScreen(true)
            .statusBarDarkFont(true).init()
        setBarLeftTitle("内容举报")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun initView() {
        contentId = intent.getIntExtra("contentId", 0)
        contentType = intent.getStringExtra("contentType").toString()
        // Falls back to "1001" when the caller passed no enterprise id.
        enterpriseId = intent.getStringExtra("enterpriseId") ?: "1001"
        reportList = ArrayList<ReportRsp>()
        rv.layoutManager = GridLayoutManager(this, 2)
        mAdapter = ReportAdapter()
        rv.adapter = mAdapter
        loadData()
        mAdapter.addChildClickViewIds(R.id.cbCheck)
        // The list position maps straight into reportList because the adapter was given that list.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            reportList[position].set_isCheck(!reportList[position].get_isCheck())
            // Rebuilt from scratch on every tap, so unchecking an item removes its name: checking
            // A and B gives "A,B,", then unchecking A gives "B,".
            reportClassify = ""
            for (report in reportList) {
                if (report.get_isCheck()) reportClassify = "$reportClassify${report.name},"
            }
            // The button looks active when at least one category is checked or the trimmed comment
            // has text.
            if (reportClassify != "" || etReport.text.toString().trim().isNotEmpty()) {
                btnReport.setBackgroundResource(R.mipmap.bg_commit_s)
            } else {
                btnReport.setBackgroundResource(R.mipmap.bg_commit_n)
            }
        }
        etReport.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts raw characters, spaces included, for the "n/200" counter.
                val len = s.toString().length
                tvWord.text = "$len/200"
                // Only the comment length is checked here, so emptying the comment shows the
                // inactive button even while categories are checked.
                if (len == 0) {
                    btnReport.setBackgroundResource(R.mipmap.bg_commit_n)
                    tvWord.setTextColor(ContextCompat.getColor(this@ReportActivity, R.color.color_black_26))
                } else if (len in 1..200) {
                    btnReport.setBackgroundResource(R.mipmap.bg_commit_s)
                    // Turns the counter red exactly at 200; lengths above 200 match neither branch
                    // and leave the styling unchanged.
                    if (len == 200) {
                        tvWord.setTextColor(ContextCompat.getColor(this@ReportActivity, R.color.color_F53828))
                    } else {
                        tvWord.setTextColor(ContextCompat.getColor(this@ReportActivity, R.color.color_black_26))
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        btnReport.setOnClickListener {
            // Drop the trailing comma left by the category join
            if (reportClassify.endsWith(",")) {
                reportClassify = reportClassify.substring(0, reportClassify.length - 1)
            }
            val comment = etReport.text
            // Blocks submission only when the comment, untrimmed, is empty, categories exist and
            // none is checked; if the category list is still empty the request goes ahead.
            if (comment.isEmpty() && reportList.isNotEmpty() && reportClassify == "") {
                MUtils.showToast("您还未进行选择填写哦～")
            } else {
                // The comment is trimmed before sending, and the category string no longer has its
                // trailing comma, e.g. "A,B".
                WebRetrofitService.getInstance().saveReport("",
                    ReportReq(
                        AcKeeper.getUserId(), etReport.text.toString().trim(), reportClassify,
                        contentId.toString(), contentType, enterpriseId
                    ), object : BaseCallBack<BaseResponse>() {
                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                            super.onResponse(call, response)
                            // The screen closes only once the server has stored the report.
                            if (response.body()?.statusCode == 200) {
                                MUtils.showToast("您已举报成功～")
                                finish()
                            } else {
                                // Shows the server's message when the body has one, otherwise a
                                // generic network error.
                                MUtils.showToast(response.body()?.msg ?: "网络连接失败，请稍后重试～")
                            }
                        }

                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            super.onFailure(call, t)
                            MUtils.showToast("网络连接失败，请稍后重试～")
                        }
                    })
            }

        }
    }

    /**
     * The category lookup always uses enterprise "1001", whatever enterpriseId the intent carried.
     */
    private fun loadData() {
        WebRetrofitService.getInstance().getKeyValue("", "app_report", "1001", object :
            BaseCallBack<KeyValueRsp>() {
            override fun onResponse(
                call: Call<KeyValueRsp>,
                response: Response<KeyValueRsp>
            ) {
                super.onResponse(call, response)
                val body = response.body()
                if (body != null && body.getStatusCode() == 200) {
                    // Splits the comma-separated value into one name per category: "A,B,C" gives
                    // three unchecked items.
                    val split = body.data?.keyValue?.split(",") as MutableList<String>
                    for (s in split) {
                        reportList.add(ReportRsp(false, s))
                    }
                    // Hands the adapter the same list the click listener indexes into and toggles.
                    mAdapter.setList(reportList)
                }

            }
        })

    }
}
