package com.nornezo.quyue.widget.listener

import android.view.View

/**
 * Written from its callers (the original interface is missing). A tap on a row of the channel
 * grid, reported by ItemClickListener.
 */
fun interface OnItemClickListener {
    fun onItemClick(v: View?, position: Int)
}
