/*
 * Plays a video above a comment list. initView reads the "data" extra, sets up the player with a
 * fixed entry of Urls.ldjVideos, and fills a NewsCommentAdapter with a header view and a fixed
 * list of strings. setToolbar puts the extra into the title, so initView must run first, because
 * reading an unassigned lateinit throws.
 */
package com.nornezo.quyue.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.nornezo.quyue.R
import com.nornezo.quyue.app.Urls
import com.nornezo.quyue.ui.adapter.news.NewsCommentAdapter
import com.nornezo.quyue.widget.video.NormalVideoPlayer

class VideoDetailActivity : BaseActivity() {
    lateinit var mAdapter: NewsCommentAdapter
    private val list = mutableListOf("1", "2", "2", "2", "2", "2", "2", "2")
    lateinit var data: String
    override fun setToolbar() {
        setBarLeftTitle("2020全球乡村产业生态大会$data")
    }

    override fun getLayoutId() = R.layout.activity_video_detail

    override fun initView() {
        // A missing extra becomes the text "null" through toString, and that text shows in the
        // title.
        data = intent.getStringExtra("data").toString()
        findViewById<NormalVideoPlayer>(R.id.videoPlayer).setUp(Urls.ldjVideos[9], "")
        mAdapter = NewsCommentAdapter()
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        getHeaderView()?.let { mAdapter.addHeaderView(it) }
        mAdapter.setList(list)
    }

    private fun getHeaderView(): View {
        // The header is inflated against the list so it gets the RecyclerView's layout params, but
        // it is not attached; the adapter adds it as a header.
        return layoutInflater.inflate(
            R.layout.header_normal_video_detail,
            findViewById<RecyclerView>(R.id.rv), false
        )
    }

}
