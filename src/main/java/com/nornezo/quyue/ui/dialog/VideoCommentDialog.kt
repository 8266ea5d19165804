/*
 * Shows a bottom popup with a vertical list of comments. NewsCommentAdapter fills the list in
 * onCreate from a fixed set of strings.
 */
package com.nornezo.quyue.ui.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.R
import com.nornezo.quyue.ui.adapter.news.NewsCommentAdapter
import com.lxj.xpopup.core.BottomPopupView

class VideoCommentDialog(mContext: Context) : BottomPopupView(mContext) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_video_comment
    }

    lateinit var mAdapter: NewsCommentAdapter
    /**
     * These eight fixed strings are the only data the adapter receives. The list is public, but
     * changing it after onCreate does not refresh the adapter.
     */
    val list = mutableListOf<String>("1","2","2","2","2","2","2","2")
    override fun onCreate() {
        super.onCreate()
        mAdapter= NewsCommentAdapter()
        findViewById<RecyclerView>(R.id.rv).layoutManager=LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv).adapter=mAdapter
        mAdapter.setList(list)
    }
}
