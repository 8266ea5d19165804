package com.nornezo.quyue.widget.listener

/**
 * The share sheet's favourite item: pos is the row the sheet was opened for, favorite the new state
 * (0 = favourite).
 */
fun interface OnCollectListener {
    fun onCollect(pos: Int, favorite: Int)
}
