package com.nornezo.quyue.widget.listener

/**
 * Written from its callers (the original interface is missing). A video row's like icon:
 * the row, its new like state (0 = liked) and its new like count.
 */
fun interface OnZanListener {
    fun onCollect(position: Int, isLike: Int, likes: Int)
}
