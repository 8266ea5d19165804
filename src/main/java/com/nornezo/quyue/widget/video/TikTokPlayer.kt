package com.nornezo.quyue.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.jzvd.JzvdStd

/**
 * The full-page player of the swipe
 * feed (JzvdStd): no fullscreen button, and a tap on the picture pauses or resumes the video.
 */
class TikTokPlayer : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context?) {
        super.init(context)
        fullscreenButton.visibility = View.GONE
    }

    override fun clickSurfaceContainer() {
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            startButton.performClick()
        } else {
            super.clickSurfaceContainer()
        }
    }

}
