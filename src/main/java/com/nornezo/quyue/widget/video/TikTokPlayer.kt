package com.nornezo.quyue.widget.video

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/** The full-page player of the swipe feed (JzvdStd). */
class TikTokPlayer : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
