/*
 * Shows the content entries of one block, which arrives in the intent as a Parcelable under
 * "data". A tap on an entry opens the app market or an enterprise page, depending on the entry's
 * type. The toolbar title comes from the block's name.
 */
package com.nornezo.quyue.ui.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import base.BaseActivity

import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ApkProductRsp
import com.nornezo.quyue.ui.adapter.mine.IconListAdapter
import com.nornezo.quyue.utils.MUtils
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.comment_rv_with_toolbar.*

class MineIconActivity : BaseActivity() {
    // Null when the intent has no "data". Every use goes through a safe call, so in that case taps
    // do nothing.
    private var data: ApkProductRsp.Data? = null
    private var mAdapter: IconListAdapter = IconListAdapter()
    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
        // The title is set only if data is already filled when this runs; otherwise no title is
        // shown.
        data?.run {
            setBarLeftTitle(this.block_name)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.comment_rv_with_toolbar
    }

    override fun initView() {
        data = intent.getParcelableExtra("data")
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        mAdapter.setList(data?.contentList)

        // The position indexes contentList directly, the same list given to the adapter; types
        // other than 1 and 2 are ignored.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            data?.contentList?.get(position)?.let { content ->
                // type 1 opens the app market, type 2 opens the enterprise page
                if (content.type == 1) {
                    MUtils.goToMarket(this, content.packageName)
                } else if (content.type == 2) {
                    val intent = Intent(this, CorpIdActivity::class.java)
                    intent.putExtra("focusUserId", content.enterpriseId)
                    startActivity(intent)
                }
            }
        }

        // The back view from the shared layout closes this screen.
        back.setOnClickListener { finish() }
    }
}
