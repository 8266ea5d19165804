/*
 * Shows a single-fetch list of related products, with one product pulled out as a header banner.
 * initView installs the adapter, starts loadData and adds the header whose image view the response
 * later fills. On success, the first item whose isTop is not 7 becomes topData: its big image goes
 * into the header and the item is removed. The remaining items then go to the adapter. Tapping the
 * header opens topData's link as a website for flag 8 or through the app market for flag 9.
 */
package com.nornezo.quyue.ui.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.nornezo.quyue.MApplication
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.ui.adapter.mine.ProductAppAdapter
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.comment_rv_with_toolbar.*
import retrofit2.Call
import retrofit2.Response

class ProductAppActivity : BaseActivity() {
    private val list = ArrayList<ApkProductRsp.Data>()
    lateinit var mAdapter: ProductAppAdapter
    private lateinit var ivHeader: ImageView
    /**
     * Set only when a successful reply contains an item whose isTop is not 7. The header click
     * checks this before reading it.
     */
    private lateinit var topData: ApkProductRsp.Data

    override fun setToolbar() {
        setBarLeftTitle("相关产品")
        ImmersionBar.with(this).statusBarColor(R.color.color_F7F8F9).fullScreen(true).statusBarDarkFont(true).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.comment_rv_with_toolbar
    }

    override fun initView() {
        mAdapter = ProductAppAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        // The response handler writes into ivHeader, which getHeaderView assigns just after this
        // call. This relies on the reply arriving after initView returns.
        loadData()
        getHeaderView()?.run {
            mAdapter.addHeaderView(this)
        }
    }

    private fun getHeaderView(): View? {
        val headerView = layoutInflater.inflate(R.layout.head_product_app, rv, false)
        ivHeader = headerView.findViewById(R.id.ivHeader)
        ivHeader.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Any isTop other than 8 or 9, a null link, or no banner item yet makes the tap do
                // nothing.
                if (::topData.isInitialized && topData.link != null) {
                    if (topData.isTop==8) {
                        MUtils.openWebSite(MApplication.getContext(), topData.link)
                    }else if (topData.isTop==9){
                        MUtils.goToMarket(MApplication.getContext(), topData.link)
                    }
                }
            }

        })
        return headerView
    }

    private fun loadData() {
        WebRetrofitService.getInstance().getApkProductData("", "products","1001", object :
            BaseCallBack<ApkProductRsp>() {
            override fun onResponse(call: Call<ApkProductRsp>, response: Response<ApkProductRsp>) {
                super.onResponse(call, response)
                response.body()?.run {
                    if (statusCode == 200) {
                        response.body()?.data?.run {
                            // Items are appended rather than replacing the list, since loadData
                            // runs once per screen.
                            list.addAll(this)
                        }
                        // The first item not flagged 7 becomes the header banner and leaves the list
                        for (i in 0 until list.size) {
                            // Example: isTop values [7, 7, 3, 8] make index 2 the banner and leave
                            // [7, 7, 8] in the list. If every item is 7, no banner is set and the
                            // header keeps no image.
                            if (list[i].isTop == 7) {
                                continue
                            } else {
                                topData = list[i]
                                GlideUtils().getInstance()?.loadImage(applicationContext, list[i].big_img_path,ivHeader, R.mipmap.ic_default_item)
                                // Removing during the loop is followed at once by break, so the
                                // shifted indices are never read.
                                list.removeAt(i)
                                break
                            }
                        }
                        mAdapter.setList(list)
                    }
                }
            }

            override fun onFailure(call: Call<ApkProductRsp>, t: Throwable) {
                super.onFailure(call, t)
                // After a failure the list stays empty and no banner is set.
                MUtils.showToast("网络连接失败，请稍后重试～")
            }
        })
    }
}
