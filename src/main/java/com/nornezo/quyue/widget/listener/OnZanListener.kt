package com.nornezo.quyue.widget.listener

/**
 * A video row's like icon: the row, its new like state (0 = liked) and its new like count.
 */
fun interface OnZanListener {
    fun onZan(position: Int, isLike: Int, likes: Int)
}
