package com.nornezo.quyue.widget.listener

import android.view.View

/**
 * A tap on a row of the channel
 * grid, reported by ItemClickListener.
 */
fun interface OnItemClickListener {
    fun onItemClick(v: View?, position: Int)
}
