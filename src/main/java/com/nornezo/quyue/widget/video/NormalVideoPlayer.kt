package com.nornezo.quyue.widget.video

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.jzvd.JZDataSource
import cn.jzvd.JzvdStd
import com.nornezo.quyue.R

/**
 * The player of a video row (JzvdStd) that can also show tips over the picture: setTipsWithTime
 * puts the ranking place (type 8, the ranking list) or the kind of video (source type 6 live, 2
 * replay) top left and the video's length bottom right.
 */
class NormalVideoPlayer : JzvdStd {
    private var tvTips: TextView? = null
    private var tvLength: TextView? = null
    /** Whether setTipsWithTime ran for the video being set up; a row's tips are set before setUp. */
    private var tipsSet = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** A recycled row shows only the tips that its new video sets. */
    override fun setUp(jzDataSource: JZDataSource?, screen: Int, mediaInterfaceClass: Class<*>?) {
        if (!tipsSet) {
            tvTips?.visibility = View.GONE
            tvLength?.visibility = View.GONE
        }
        tipsSet = false
        super.setUp(jzDataSource, screen, mediaInterfaceClass)
    }

    fun setTipsWithTime(type: Int, position: Int, length: String?) {
        tipsSet = true
        val tips = when (type) {
            8 -> "TOP${position + 1}"
            6 -> "直播"
            2 -> "回放"
            else -> ""
        }
        val tipsView = tvTips ?: tipView(Gravity.TOP or Gravity.START).also { tvTips = it }
        tipsView.text = tips
        tipsView.visibility = if (tips.isEmpty()) View.GONE else View.VISIBLE
        val lengthView = tvLength ?: tipView(Gravity.BOTTOM or Gravity.END).also { tvLength = it }
        lengthView.text = length ?: ""
        lengthView.visibility = if (length.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun tipView(gravity: Int): TextView {
        val density = resources.displayMetrics.density
        val margin = (8 * density).toInt()
        val tv = TextView(context)
        tv.textSize = 12f
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_white))
        tv.setPadding(margin / 2 + margin / 4, margin / 4, margin / 2 + margin / 4, margin / 4)
        tv.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.color_060606_50))
            cornerRadius = 2 * density
        }
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            gravity
        )
        lp.setMargins(margin, margin, margin, margin)
        addView(tv, lp)
        return tv
    }
}
